/*
 * Keeps layout ids in public, non-final static int fields that any code may read or reassign. The
 * first block holds integer literals, mostly under one-letter names with a few descriptive ones
 * mixed in. The second block copies values from smart.calculator.gallerylock.R.layout when the
 * class initialises. Literals do not follow a regenerated R, and an R-backed field's name does not
 * always match the layout it reads, so check the right-hand side before using a field.
 */
package app.ads;

/**
 * Ids are read by field name and sit in ascending value order. Values are not contiguous, with
 * gaps such as the one before item_bookmark.
 */
public abstract class LayoutIds
{
	/**
	 * From a to p the literals rise by one each step, from 2131558428 to 2131558443. q then skips
	 * one value and lands on 2131558445.
	 */
	public static int a = 2131558428;
	public static int b = 2131558429;
	public static int c = 2131558430;
	public static int d = 2131558431;
	public static int e = 2131558432;
	public static int f = 2131558433;
	public static int g = 2131558434;
	public static int h = 2131558435;
	public static int i = 2131558436;
	public static int j = 2131558437;
	public static int k = 2131558438;
	public static int l = 2131558439;
	public static int m = 2131558440;
	public static int n = 2131558441;
	public static int o = 2131558442;
	public static int p = 2131558443;
	public static int q = 2131558445;
	public static int r = 2131558446;
	public static int s = 2131558447;
	public static int t = 2131558448;
	/**
	 * u jumps from t's 2131558448 to 2131558467, and u to x then run consecutively.
	 */
	public static int u = 2131558467;
	public static int v = 2131558468;
	public static int w = 2131558469;
	public static int x = 2131558470;
	/**
	 * dialog_template continues the run at 2131558471. Descriptive names such as this one and
	 * file_info_view share the one-letter fields' ascending order.
	 */
	public static int dialog_template = 2131558471;
	public static int file_info_view = 2131558483;
	public static int A = 2131558484;
	/**
	 * video_folder_fragment is a literal, while videoFolderFragment further down reads
	 * R.layout.video_folder_fragment. They are separate fields and agree only if the generated
	 * value equals 2131558485.
	 */
	public static int video_folder_fragment = 2131558485;
	public static int C = 2131558486;
	public static int D = 2131558487;
	public static int E = 2131558488;
	public static int fragment_browser = 2131558489;
	public static int G = 2131558491;
	public static int H = 2131558494;
	public static int I = 2131558497;
	/**
	 * item_bookmark is 71 above I (2131558497 to 2131558568), the widest step in the literal
	 * block.
	 */
	public static int item_bookmark = 2131558568;
	public static int K = 2131558569;
	public static int item_theme_swatch = 2131558570;
	public static int M = 2131558571;
	public static int N = 2131558572;
	public static int O = 2131558577;
	public static int P = 2131558579;
	public static int Q = 2131558580;
	public static int R = 2131558581;
	public static int S = 2131558582;
	public static int T = 2131558583;
	public static int U = 2131558584;
	/**
	 * dialog_theme_picker ends the literal block at 2131558586, two above U.
	 */
	public static int dialog_theme_picker = 2131558586;
	/**
	 * From here on, each value is read from R.layout. Camel-case names such as activityPreferences
	 * and dialogUrl match the resource names in R exactly.
	 */
	public static int activityPreferences = smart.calculator.gallerylock.R.layout.activityPreferences;
	public static int activity_password_start_over = smart.calculator.gallerylock.R.layout.activity_password_start_over;
	public static int dialogUrl = smart.calculator.gallerylock.R.layout.dialogUrl;
	public static int emailRecoveryFragment = smart.calculator.gallerylock.R.layout.emailRecoveryFragment;
	public static int securityQuestionFragment = smart.calculator.gallerylock.R.layout.securityQuestionFragment;
	public static int spinnerIconItem = smart.calculator.gallerylock.R.layout.spinnerIconItem;
	/**
	 * From here on, most fields are camel-case forms of snake-case layouts; for example,
	 * activityCalculator reads activity_calculator.
	 */
	public static int activityCalculator = smart.calculator.gallerylock.R.layout.activity_calculator;
	public static int dialogPasswordInfo = smart.calculator.gallerylock.R.layout.dialog_password_info;
	public static int activityLoading = smart.calculator.gallerylock.R.layout.activity_loading;
	public static int adTemplateAlt = smart.calculator.gallerylock.R.layout.ad_template_alt;
	public static int adTemplateDefault = smart.calculator.gallerylock.R.layout.ad_template_default;

	public static int dialogBookmark = smart.calculator.gallerylock.R.layout.dialog_bookmark;
	public static int activityWebViewMedia = smart.calculator.gallerylock.R.layout.activity_web_view_media;
	public static int itemWebViewMedia = smart.calculator.gallerylock.R.layout.item_web_view_media;
	public static int dialogDownload = smart.calculator.gallerylock.R.layout.dialog_download;
	public static int activityMain = smart.calculator.gallerylock.R.layout.activity_main;
	public static int videoFolderFragment = smart.calculator.gallerylock.R.layout.video_folder_fragment;
	public static int itemAlbum = smart.calculator.gallerylock.R.layout.item_album;
	public static int dialogFileActions = smart.calculator.gallerylock.R.layout.dialog_file_actions;
	public static int dialogFolderName = smart.calculator.gallerylock.R.layout.dialog_folder_name;
	public static int dialogStorageLocation = smart.calculator.gallerylock.R.layout.dialog_storage_location;
	public static int dialogStorageAccess = smart.calculator.gallerylock.R.layout.dialog_storage_access;
	public static int dialogStorageWarning = smart.calculator.gallerylock.R.layout.dialog_storage_warning;
	public static int deleteDialog = smart.calculator.gallerylock.R.layout.delete_dialog;
	public static int restoreProgressDialog = smart.calculator.gallerylock.R.layout.restore_progress_dialog;
	public static int activityViewCollection = smart.calculator.gallerylock.R.layout.activity_view_collection;
	public static int popupSortOrder = smart.calculator.gallerylock.R.layout.popup_sort_order;
	public static int itemMediaGrid = smart.calculator.gallerylock.R.layout.item_media_grid;
	public static int activity_picture_expand = smart.calculator.gallerylock.R.layout.activity_picture_expand;
	public static int fragment_picture = smart.calculator.gallerylock.R.layout.fragment_picture;
	public static int activityTransfer = smart.calculator.gallerylock.R.layout.activity_transfer;
	/**
	 * folderItem reads item_transfer_folder, while FOLDER_ITEM reads item_bucket, so these two
	 * similarly named fields point at different layouts.
	 */
	public static int folderItem = smart.calculator.gallerylock.R.layout.item_transfer_folder;
	public static int activityMovPlayer = smart.calculator.gallerylock.R.layout.activity_mov_player;
	/**
	 * NEW_MEDIA_FOLDER and NEW_MEDIA_FILE read activity_new_media_folder and
	 * activity_new_media_file.
	 */
	public static int NEW_MEDIA_FOLDER = smart.calculator.gallerylock.R.layout.activity_new_media_folder;
	public static int FOLDER_ITEM = smart.calculator.gallerylock.R.layout.item_bucket;
	public static int NEW_MEDIA_FILE = smart.calculator.gallerylock.R.layout.activity_new_media_file;
	/**
	 * pickerItem reads item_picker_media.
	 */
	public static int pickerItem = smart.calculator.gallerylock.R.layout.item_picker_media;
	public static int importDialog = smart.calculator.gallerylock.R.layout.import_dialog;
}
