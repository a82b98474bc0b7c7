package smart.calculator.gallerylock.activity;

public class MovPLayerActivity extends BaseSecureActivity {
}
