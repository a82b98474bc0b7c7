// TEMPORARY, issue-C branch only: stands in for the first commit's NewMediaFolderActivity until issue D brings it in; drop on merge.
package smart.calculator.gallerylock.mediaChooser;

import androidx.appcompat.app.AppCompatActivity;

public class NewMediaFolderActivity extends AppCompatActivity {
}
