// TEMPORARY, issue-B branch only: stands in for the first commit's ViewCollectionActivity until its issue brings it in; drop on merge.
package smart.calculator.gallerylock.activity;

import androidx.appcompat.app.AppCompatActivity;

public class ViewCollectionActivity extends AppCompatActivity {
}
