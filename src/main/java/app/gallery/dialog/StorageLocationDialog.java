/*
 * Lets the user choose where a given item and file list should go: internal storage, a Calculator
 * folder on the SD card, or a custom location signalled by a null path. The layout is inflated in
 * onCreateView and filled in onViewCreated. The SD card and custom options are shown only below
 * Android R, and the SD option also needs a resolvable card path. Each option click forwards the
 * item, the files and the chosen path to the listener found in onAttach, then dismisses.
 */
package app.gallery.dialog;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textview.MaterialTextView;

import app.ads.LayoutIds;
import app.ads.ViewIds;

import gallery.ui.MediaItem;

import callbacks.StorageLocationListener;

import java.io.File;
import java.util.List;

import smart.calculator.gallerylock.utils.StorageUtils;
import smart.calculator.gallerylock.utils.ThemeHelper;

/**
 * Offers internal storage, SD card or a custom location. The choice goes to
 * StorageLocationListener.onLocationChosen together with the item and file list given to newInstance.
 */
public class StorageLocationDialog extends DialogFragment implements View.OnClickListener {
    private StorageLocationListener listener;
    /**
     * A raw list passed unchanged to the listener. A null list together with a null item makes the
     * dialog dismiss itself.
     */
    private List files;
    private MediaItem item;

    @Override
    public void onAttach(Context context) {
        // The object from getParentFragment() is preferred over the host context. With neither implementing
        // StorageLocationListener, clicks only run dismiss.
        Object parent = getParentFragment();
        if (parent instanceof StorageLocationListener) {
            listener = (StorageLocationListener) parent;
        } else if (context instanceof StorageLocationListener) {
            listener = (StorageLocationListener) context;
        }
        super.onAttach(context);
    }

    /**
     * Both lookups must return non-null. Otherwise checkArgument throws, and that exception, or
     * any other thrown by the lookups, makes the method return null. Only the SD card root forms
     * the path; for example, a root R gives R/Calculator.
     */
    private String getSdCardCalculatorPath() {
        try {
            String sdCard = StorageUtils.findSdCardRoot(requireContext());
            String removable = StorageUtils.findRemovableStoragePath(requireContext());
            Preconditions.checkArgument(sdCard != null && removable != null);

            return new File(sdCard, "Calculator").getPath();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists here because DialogFragment creates it before the view. The
        // title feature has to be removed before the content is attached.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = ThemeHelper.wrapWithTheme(requireContext());
        return StorageUtils.inflateLayoutWithParent(context, LayoutIds.dialogStorageLocation, container);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        ((MaterialTextView) view.findViewById(ViewIds.internalPathText))
                .setText(StorageUtils.getCalculatorFolderPath());

        String sdCardPath = getSdCardCalculatorPath();
        // The SD option is visible only below Android R and only with a non-empty path, so a null
        // path hides it.
        view.findViewById(ViewIds.sdCardOption).setVisibility(
                !StorageUtils.isSdkAtLeast(Build.VERSION_CODES.R) && !Strings.isNullOrEmpty(sdCardPath) ? View.VISIBLE : View.GONE);

        ((MaterialTextView) view.findViewById(ViewIds.sdCardPathText)).setText(sdCardPath);
        // The custom location option follows the same version rule but does not depend on the SD
        // card.
        View customLocation = view.findViewById(ViewIds.customLocationOption);
        customLocation.setVisibility(
                !StorageUtils.isSdkAtLeast(Build.VERSION_CODES.R) ? View.VISIBLE : View.GONE);

        customLocation.setOnClickListener(this);
        view.findViewById(ViewIds.internalStorageOption).setOnClickListener(this);
        // This listener is also set while the option is GONE; gone views receive no clicks.
        view.findViewById(ViewIds.sdCardOption).setOnClickListener(this);

        // Neither an item nor a folder list means the arguments from newInstance are gone, e.g.
        // after recreation, so dismiss runs.
        if (files == null && item == null) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (listener != null) {
            if (id == ViewIds.internalStorageOption) {
                listener.onLocationChosen(item, files, StorageUtils.getCalculatorFolderPath());
            } else if (id == ViewIds.sdCardOption) {
                // The path is looked up again at click time, so it can be null if the card became
                // unavailable after the view was built.
                listener.onLocationChosen(item, files, getSdCardCalculatorPath());
            } else if (id == ViewIds.customLocationOption) {
                // A null path tells the listener that the user chose a custom location.
                listener.onLocationChosen(item, files, null);
            }
        }
        // Dismiss runs for every click, including when no listener is set or the id matches no
        // option.
        dismiss();
    }

    private StorageLocationDialog setParams(MediaItem item, List files) {
        this.item = item;
        this.files = files;
        return this;
    }

    public static StorageLocationDialog newInstance(MediaItem item, List files) {
        return new StorageLocationDialog().setParams(item, files);
    }
}
