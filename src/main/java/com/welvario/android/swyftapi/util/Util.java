package com.welvario.android.swyftapi.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvivio.swyftapisdk.util.NetworkConst;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.MisSpecs;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers shared by the app's screens.
 */
public class Util {

    private static final String KEY_PREVIOUS_PACKS = "KEY_PREVIOUS_PACKS";
    private static final String KEY_IS_FIRST_TIME = "KEY_IS_FIRST_TIME";

    /**
     * The density bucket of the screen (ldpi, mdpi, hdpi, xhdpi, xxhdpi, xxxhdpi), as the served
     * MIS and alt-size URLs name it.
     */
    public static String getDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Pack id to "untraversed" or "traversed", as last saved; null before the first save.
     */
    public static HashMap<String, String> getPrevPacksFromSharedPref(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PREVIOUS_PACKS, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    public static void savePacksInSharedPref(Context context, HashMap<String, String> packMap) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_PREVIOUS_PACKS, new Gson().toJson(packMap)).commit();
    }

    /** The versionName of the installed app, or "" when it can't be read. */
    public static String getAppCurrentVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Copies the build's settings that GlobalUtil holds without a context. */
    public static void setAdminPreferencesInGlobal(Context context) {
        GlobalUtil.getInstance().setFeaturedInAppBilling(
                context.getResources().getBoolean(R.bool.isFeaturedInAppBilling));
    }

    /** True until setFirstTimeOpened(context, false) is stored, e.g. after a purchase. */
    public static boolean isFirstTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_FIRST_TIME, true);
    }

    public static void setFirstTimeOpened(Context context, boolean firstTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IS_FIRST_TIME, firstTime).commit();
    }

    public static boolean isKochavaEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.isKochava);
    }

    public static String getKochavaID(Context context) {
        return context.getString(R.string.kochava_id);
    }

    /**
     * Loads an image URL into the view with Glide, cached on disk at the given size. type names
     * the kind of asset (e.g. "stickers"); placeholder 0 means none, else it also stands in for
     * an image that fails to load.
     */
    public static void loadImageByGlide(Context context, String url, ImageView imageView, String type,
                                        int placeholder, int width, int height) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height).fitCenter();
        if (placeholder != 0) {
            request = request.placeholder(placeholder).error(placeholder);
        }
        request.into(imageView);
    }

    /**
     * The height of the home screen's pager while the sliding panel is collapsed: the panel's
     * height less its tool bar and tab row.
     */
    public static int getViewPagerHeightInCollapsedState(Context context) {
        Resources res = context.getResources();
        return (int) (res.getDimension(R.dimen.sliding_panel_height_small)
                - res.getDimension(R.dimen.home_toolbar_height)
                - res.getDimension(R.dimen.home_tab_height));
    }

    public static void hideFbAdBanner(TableRow adContainer, View adDivider) {
        adContainer.setVisibility(View.GONE);
        if (adDivider != null) {
            adDivider.setVisibility(View.GONE);
        }
    }

    public static void showFbAdBanner(TableRow adContainer, View adDivider) {
        adContainer.setVisibility(View.VISIBLE);
        if (adDivider != null) {
            adDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the ad row with a loaded native ad: its title, call to action and AdChoices badge,
     * the row registered for the ad's clicks.
     */
    public static void inflateAd(Context context, NativeAd nativeAd, TableRow adContainer, AdChoicesView adChoicesView) {
        adContainer.removeAllViews();
        View adView = LayoutInflater.from(context).inflate(R.layout.native_ad_unit, adContainer, false);
        ((TextView) adView.findViewById(R.id.nativeAdTitle)).setText(nativeAd.getAdTitle());
        ((Button) adView.findViewById(R.id.nativeAdCallToAction)).setText(nativeAd.getAdCallToAction());
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, nativeAd);
        }
        ((ViewGroup) adView.findViewById(R.id.adChoicesContainer)).addView(adChoicesView);
        adContainer.addView(adView);
        nativeAd.registerViewForInteraction(adContainer);
    }

    /**
     * True while the app has not been given usage access (Settings > Usage access).
     */
    public static boolean needPermissionForBlocking(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            return mode != AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * A tooltip with the text, below the anchor view; the caller shows it.
     */
    public static SimpleTooltip showToolTip(Context context, View anchorView, String text) {
        return new SimpleTooltip.Builder(context).anchorView(anchorView).text(text).build();
    }

    /**
     * The URL of the font an MIS asset's text is set in: of its pack's fonts, the one whose URL
     * names the spec's fontName; else the pack's first font.
     */
    public static String getFontUrl(Asset asset) {
        try {
            MisSpecs specs = new Gson().fromJson(asset.getMisSpecsJson(), MisSpecs.class);
            ArrayList<String> fonts = new Gson().fromJson(asset.getFonts(), new TypeToken<ArrayList<String>>() {
            }.getType());
            if (specs != null && !TextUtils.isEmpty(specs.getFontName()) && fonts != null) {
                for (String fontUrl : fonts) {
                    if (fontUrl != null && fontUrl.contains(specs.getFontName())) {
                        return fontUrl;
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return asset.getMisFontUrl();
    }

    /**
     * Writes a downloaded font to the app's files as fonts/name.extension, closes the stream and
     * returns the file's path.
     */
    public static String saveFontFile(Context context, InputStream inputStream, String name, String extension)
            throws IOException {
        File dir = new File(context.getFilesDir(), "fonts");
        dir.mkdirs();
        File file = new File(dir, name + "." + extension);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            inputStream.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Stores an asset's image in the app's files as mis/name.png; returns its path, or null when
     * it could not be written.
     */
    public static String saveAssetToDisk(Context context, Bitmap bitmap, String name) {
        File dir = new File(context.getFilesDir(), "mis");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try {
            writePng(bitmap, file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes a PNG for sharing into the app's external files (its internal files when there is
     * no external storage) and returns its path.
     */
    public static String saveBitmapToDisk(Context context, Bitmap bitmap) throws IOException {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "misimages");
        dir.mkdirs();
        File file = new File(dir, "mis_" + System.currentTimeMillis() + ".png");
        writePng(bitmap, file);
        return file.getAbsolutePath();
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG not written: " + file);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Opens the system's share chooser for one file of the given MIME type. Works from an
     * application context.
     */
    public static void showShareChooser(Context context, String mimeType, Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(share, context.getString(R.string.mis_share_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * The bitmap as a nine-patch that stretches between the insets: columns from left to
     * width - right and rows from top to height - bottom (each at least one pixel wide and
     * inside the bitmap). It has no padding, so the view keeps the padding it sets itself.
     */
    public static NinePatchDrawable getNinePathBitmap(Context context, Bitmap bitmap, Rect insets) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = Math.max(0, Math.min(insets.left, width - 1));
        int right = Math.max(left + 1, Math.min(width - insets.right, width));
        int top = Math.max(0, Math.min(insets.top, height - 1));
        int bottom = Math.max(top + 1, Math.min(height - insets.bottom, height));
        ByteBuffer chunk = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1);            // deserialized
        chunk.put((byte) 2);            // x divs
        chunk.put((byte) 2);            // y divs
        chunk.put((byte) 9);            // colours
        chunk.putInt(0);                // x divs offset (unused)
        chunk.putInt(0);                // y divs offset (unused)
        chunk.putInt(0);                // no padding: the view keeps its own
        chunk.putInt(0);
        chunk.putInt(0);
        chunk.putInt(0);
        chunk.putInt(0);                // colours offset (unused)
        chunk.putInt(left);
        chunk.putInt(right);
        chunk.putInt(top);
        chunk.putInt(bottom);
        for (int i = 0; i < 9; i++) {
            chunk.putInt(1);            // no single colour
        }
        return new NinePatchDrawable(context.getResources(), bitmap, chunk.array(), new Rect(), null);
    }

    /** Closes the soft keyboard of the activity's focused view (or its window). */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hands the device's app index one entry per stored sticker: its name, sharing URL, image URL
     * and, as keywords, its tags, its pack's tags and its pack's name.
     */
    public static void indexPacksAndAssets() {
        Context context = FacebookSdk.getApplicationContext();
        SwyftDBManager manager = SwyftDBManager.getInstance(context);
        ArrayList<Indexable> indexables = new ArrayList<Indexable>();
        try {
            for (Pack pack : DbUtil.getObjectListFromTable(manager.getAllPacks(), new Pack())) {
                for (Group group : DbUtil.getObjectListFromTable(manager.getGroupByPackId(pack.getId()), new Group())) {
                    for (Asset asset : DbUtil.getObjectListFromTable(manager.getAssetsByGroupId(group.getGroupId()), new Asset())) {
                        ArrayList<String> keywords = getTagNames(asset.getJsonTags());
                        keywords.addAll(getTagNames(pack.getJsonTags()));
                        keywords.add(pack.getName());
                        indexables.add(new Indexable.Builder("Sticker")
                                .setName(asset.getAssetName())
                                .setUrl(NetworkConst.getSharingUrl(asset.getAssetId(), asset.getPackId()))
                                .setImage(asset.getAssetUrl())
                                .setKeywords(keywords.toArray(new String[keywords.size()]))
                                .build());
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        FirebaseAppIndex.getInstance().update(indexables.toArray(new Indexable[indexables.size()]));
    }

    /** The names in a row's jsonTags (a JSON array of tags, or ""). */
    private static ArrayList<String> getTagNames(String jsonTags) {
        ArrayList<String> names = new ArrayList<String>();
        if (!TextUtils.isEmpty(jsonTags)) {
            for (JsonElement tag : new JsonParser().parse(jsonTags).getAsJsonArray()) {
                JsonElement name = tag.getAsJsonObject().get("name");
                if (name != null && !name.isJsonNull()) {
                    names.add(name.getAsString());
                }
            }
        }
        return names;
    }
}
