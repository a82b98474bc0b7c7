// TEMPORARY, issue-B branch only: stands in for PreferencesActivity until issue F lands; drop on merge.
package smart.calculator.gallerylock.activity;

import androidx.appcompat.app.AppCompatActivity;

public class PreferencesActivity extends AppCompatActivity {
}
