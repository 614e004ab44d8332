/*
 * Popup that shows one sticker enlarged, with a Share button. The constructor inflates the layout,
 * loads the image and wires the clicks. show() places the popup over the activity and grows the
 * card in, and sharePopupDismissAnimation() shrinks it before dismissing. share() downloads the
 * original file through Glide, copies it to a file named after the asset, opens the share chooser
 * and sends the analytics event on its own thread.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The popup over the home screen that shows one sticker large with a Share button. Share hands the
 * sticker's image file to another app (ACTION_SEND through the share chooser) and sends the
 * sendAsset event. The stickers of a group of type Paid or Paid_With_Ad stay locked until the
 * group is bought: they are not shared.
 */
public class CustomShareView extends PopupWindow {

    private final Activity activity;
    private final Asset asset;
    private final String groupType;
    private final String activityType;
    private final View card;
    private final Button shareButton;

    public CustomShareView(Activity activity, Asset asset, String groupType, String activityType) {
        // Full screen, so the dim background covers everything and taps outside the card reach the
        // root's listener.
        super(LayoutInflater.from(activity).inflate(R.layout.custom_share_view, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        this.asset = asset;
        this.groupType = groupType;
        this.activityType = activityType;
        // This colour fills the area around the card.
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.share_popup_dim)));
        View root = getContentView();
        card = root.findViewById(R.id.shareCard);
        ImageView image = root.findViewById(R.id.shareImage);
        shareButton = root.findViewById(R.id.shareButton);
        int size = (int) activity.getResources().getDimension(R.dimen.share_image_size);
        // Loaded square at share_image_size, with the app icon as placeholder.
        Util.loadImageByGlide(activity, asset.getAssetUrl(), image, "stickers", R.drawable.icon, size, size);
        // A tap beside the card closes the popup.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupDismissAnimation();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    public void show() {
        // Centred on the activity's decor view, which must already be attached to its window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Starts at half size and grows to full size in 200 ms.
        card.setScaleX(0.5f);
        card.setScaleY(0.5f);
        card.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    /**
     * Shrinks the card away, then dismisses the popup.
     */
    public void sharePopupDismissAnimation() {
        // dismiss runs only after the shrink ends, so the popup stays on screen during the
        // animation.
        card.animate().scaleX(0f).scaleY(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }).start();
    }

    private static boolean isLocked(String groupType) {
        // Exact, case-sensitive match; a null group type counts as unlocked.
        return "Paid".equals(groupType) || "Paid_With_Ad".equals(groupType);
    }

    private void share() {
        if (isLocked(groupType)) {
            Toast.makeText(activity, R.string.sticker_locked, Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled during the download so a second tap cannot start another one; both callbacks
        // enable it again.
        shareButton.setEnabled(false);
        // downloadOnly yields the original file, not a decoded bitmap, so an animated GIF keeps
        // its frames.
        Glide.with(activity.getApplicationContext()).load(asset.getAssetUrl()).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                shareButton.setEnabled(true);
                try {
                    File image = copyForSharing(resource);
                    // The MIME type follows the extension that copyForSharing chose.
                    Util.showShareChooser(activity.getApplicationContext(),
                            image.getName().endsWith(".gif") ? "image/gif" : "image/png", Uri.fromFile(image));
                    // Sent once the chooser has been opened, whether or not the user completes a
                    // share.
                    Runnable r = new AnalyticsThread(activity.getApplicationContext(), "sendAsset", asset.getAssetId(),
                            AnalyticsConst.SEND_BATCH_ANALYTICS, asset.getAssetType(), activityType,
                            asset.getPackName(), asset.getPackId(), null);
                    new Thread(r).start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Copying failed, so nothing was shared and no event was sent.
                    Toast.makeText(activity, R.string.sticker_not_shared, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                shareButton.setEnabled(true);
                Toast.makeText(activity, R.string.sticker_not_shared, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies the downloaded image out of the image cache into the app's external files (its
     * internal files when there is no external storage) as stickers/assetId.gif or .png, by the
     * image's own header.
     */
    private File copyForSharing(File source) throws IOException {
        File base = activity.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available; the internal
        // files directory is used then.
        File dir = new File(base != null ? base : activity.getFilesDir(), "stickers");
        // If the directory cannot be made, opening the target throws IOException, which share()
        // reports with a toast.
        dir.mkdirs();
        byte[] header = new byte[3];
        InputStream in = new FileInputStream(source);
        // read may return fewer than 3 bytes, or -1 for an empty file; only a full "GIF" signature
        // marks the file as a GIF.
        int headerLength = in.read(header);
        in.close();
        boolean isGif = headerLength == 3 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F';
        // Strips everything except letters, digits and underscore, so the id cannot add path
        // separators; for example, "ab-12/c" becomes "ab12c". Sharing the same asset again
        // overwrites its file.
        String name = asset.getAssetId().replaceAll("[^A-Za-z0-9_]", "");
        File target = new File(dir, name + (isGif ? ".gif" : ".png"));
        in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when the copy throws.
            out.close();
            in.close();
        }
        return target;
    }
}
