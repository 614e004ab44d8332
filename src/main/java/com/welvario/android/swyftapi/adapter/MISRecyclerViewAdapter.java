/*
 * Shows a list of Asset items in a RecyclerView, each row styled from a remote image, a JSON spec
 * and a downloaded font. Every row uses the same view type, chosen from the pack-type string given
 * to the constructor. Binding starts a chain of async loads: Glide fetches the asset bitmap,
 * MisNetworkManager fetches the specs and then the font, and setMisDataToView applies them on the
 * main looper. Each row's text view is tagged with its asset so late callbacks skip rows that were
 * recycled for another asset. The loader and retry icons are toggled by the start/end/error
 * helpers, and the end and error helpers post their changes to the main looper.
 */
package com.welvario.android.swyftapi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.fragments.MISFragment;
import com.welvario.android.swyftapi.keyboard.HomeScreenforKB;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.MisSpecs;
import com.welvario.android.swyftapi.network.CallBack;
import com.welvario.android.swyftapi.network.MisNetworkManager;
import com.welvario.android.swyftapi.util.Util;

import java.util.HashMap;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Asset} and makes a call to the
 * specified {@link MISFragment.OnListFragmentInteractionListener}.
 */
public class MISRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list change what the
     * adapter reads by position.
     */
    private final List<Asset> assetList;
    /**
     * May be null; every click path checks it before calling it.
     */
    private final MISFragment.OnListFragmentInteractionListener mListener;
    private final Context mContext;
    /**
     * Never assigned in this class; onCreateViewHolder uses a local of the same name.
     */
    private MisViewHolder holder;
    /**
     * Decides the view type of every row, since getItemViewType ignores the position.
     */
    private String mMisPackType;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int MIS = 0;
    private final int MIS_STATIC_TEXT = 1;

    private final int MIS_GIF_TEXT = 2;
    /**
     * Returned when the pack type is empty or matches none of the three string resources.
     */
    private final int NONE = -1;

    /**
     * Per-position download flags, filled only through setAssetDownloadStatusMap.
     */
    private HashMap<Integer, Boolean> assetDownloadStatusMap = new HashMap<>();

    public MISRecyclerViewAdapter(Context context, List<Asset> items,
                                  MISFragment.OnListFragmentInteractionListener listener, String misPackType) {
        mContext = context;
        assetList = items;
        mListener = listener;
        this.mMisPackType = misPackType;

    }

    /**
     * Compares the pack type case-insensitively with the mis, mis_sit and mis_gst string
     * resources, in that order, so the first match wins and a null or empty pack type gives NONE.
     */
    @Override
    public int getItemViewType(int position) {

        if (!TextUtils.isEmpty(mMisPackType) && mMisPackType.equalsIgnoreCase(mContext.getString(R.string.mis)))
            return MIS;
        else if (!TextUtils.isEmpty(mMisPackType) && mMisPackType.equalsIgnoreCase(mContext.getString(R.string.mis_sit)))
            return MIS_STATIC_TEXT;
        else if (!TextUtils.isEmpty(mMisPackType) && mMisPackType.equalsIgnoreCase(mContext.getString(R.string.mis_gst)))
            return MIS_GIF_TEXT;

        return NONE;
    }

    /**
     * Both static-text and GIF-text types inflate mis_static_item_view into a
     * StaticTextViewHolder, so onBindViewHolder tells them apart only by view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case MIS:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mis_style, parent, false);
                holder = new MisViewHolder(view);
                break;
            case MIS_STATIC_TEXT:
                View misStaticView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mis_static_item_view, parent, false);
                holder = new StaticTextViewHolder(misStaticView);
                break;
            case MIS_GIF_TEXT:
                View misGifView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mis_static_item_view, parent, false);
                holder = new StaticTextViewHolder(misGifView);
                break;
        }
        return holder;
    }

    /**
     * Recomputes the view type rather than reading it from the holder, and each case checks the
     * holder class before casting, so a holder of the wrong class is left unbound.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case MIS:
                if (holder instanceof MisViewHolder) {
                    final MisViewHolder misHolder = (MisViewHolder) holder;
                    // Shows the loader, then loads the bitmap, specs and font for this position's
                    // asset.
                    setMisProperties(misHolder.mMISTextView, misHolder.loadingImageView, misHolder.errorImageView, assetList.get(position));
                    misHolder.mMISTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Hides the host's bottom bar only when the context is that keyboard
                            // home screen; other contexts skip straight to the listener.
                            if (mContext instanceof HomeScreenforKB)
                                ((HomeScreenforKB) mContext).hideBottomBar();
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            if (null != mListener) {
                                // The first argument is the mis string resource, telling the
                                // listener which pack type the clicked asset came from.
                                mListener.onListFragmentInteraction(
                                        mContext.getString(R.string.mis), v, assetList.get(position));
                            }
                        }
                    });
                    // Tapping the retry icon reruns the whole load chain for the row, but only
                    // when a listener is set.
                    misHolder.errorImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mListener) {
                                setMisProperties(misHolder.mMISTextView, misHolder.loadingImageView, misHolder.errorImageView, assetList.get(position));
                            }

                        }
                    });
                }
                break;
            case MIS_STATIC_TEXT:
                if (holder instanceof StaticTextViewHolder) {
                    final StaticTextViewHolder misHolder = (StaticTextViewHolder) holder;
                    // Passes false, so prepareMisData puts the loaded bitmap straight into the
                    // background image view.
                    prepareMisData(misHolder.mViewContainer, misHolder.mStaticTextBG, misHolder.mHintText, misHolder.loadingImageView,
                            misHolder.errorImageView, assetList.get(position), false);
                    misHolder.mStaticTextBG.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mContext instanceof HomeScreenforKB)
                                ((HomeScreenforKB) mContext).hideBottomBar();
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            if (null != mListener) {
                                mListener.onListFragmentInteraction(
                                        mContext.getString(R.string.mis_sit), v, assetList.get(position));
                            }
                        }
                    });
                }
                break;
            case MIS_GIF_TEXT:
                if (holder instanceof StaticTextViewHolder) {
                    final StaticTextViewHolder misHolder = (StaticTextViewHolder) holder;
                    // Passes true so prepareMisData leaves the background alone; the animated load
                    // below fills it instead.
                    prepareMisData(misHolder.mViewContainer, misHolder.mStaticTextBG, misHolder.mHintText, misHolder.loadingImageView, misHolder.errorImageView, assetList.get(position), true);
                    // Glide loads the URL as a drawable into this target, so an animated image
                    // plays in place, with the retry drawable shown on failure.
                    final GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(misHolder.mStaticTextBG);
                    Glide.with(mContext)
                            .load(assetList.get(position).getAssetUrl())
                            .error(R.drawable.retry)
                            .into(imageViewTarget);
                    misHolder.mStaticTextBG.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mContext instanceof HomeScreenforKB)
                                ((HomeScreenforKB) mContext).hideBottomBar();
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            if (null != mListener) {
                                mListener.onListFragmentInteraction(
                                        mContext.getString(R.string.mis_gst), v, assetList.get(position));
                            }
                        }
                    });
                }
                break;
        }

    }

    /**
     * Unlike setMisProperties, this neither starts the loader nor saves the bitmap to disk, and it
     * applies the specs with the row container so setMisDataToView sizes that container from the
     * asset's width and height.
     */
    private void prepareMisData(final RelativeLayout containerView, final ImageView icon, final TextView misTextView, final ImageView loadingImageView, final ImageView errorImageView,
                                final Asset asset, final boolean isGifAsset) {
        // The row's asset: a load for an asset the row no longer shows leaves the views alone.
        misTextView.setTag(asset);
        Glide.with(mContext)
                .load(asset.getAssetUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                        // Sets the bitmap only for non-GIF rows and only while the text view's tag
                        // is still this same asset object, compared by reference.
                        if (!isGifAsset && misTextView.getTag() == asset) {
                            icon.setImageBitmap(resource);
                        }
                        // The specs request runs after the bitmap is ready, so a failed bitmap
                        // load never fetches specs or font.
                        MisNetworkManager.getInstance().getSpecs(mContext, new CallBack() {

                            @Override
                            public void onSuccess(Object response) {
                                // Stores the raw JSON on the asset; setMisDataToView parses it
                                // later.
                                asset.setMisSpecsJson((String) response);

                                // The font is fetched only when Glide delivered a bitmap;
                                // otherwise the chain stops here and the loader is left as it is.
                                if (resource != null) {
                                    MisNetworkManager.getInstance().getFont(
                                            mContext,
                                            new CallBack() {
                                                @Override
                                                public void onSuccess(final Object response) {
                                                    //execute in ui thread
                                                    endAssetLoading(misTextView, loadingImageView, errorImageView);
                                                    asset.setMisFontPath((String) response);
                                                    // The true flag selects the container-sizing branch
                                                    // instead of the nine-patch background.
                                                    setMisDataToView(containerView , misTextView, asset, resource, true);
                                                }

                                                @Override
                                                public void onError(final Exception exception) {
                                                    //execute in ui thread
                                                    Handler uiHandler = new Handler(Looper.getMainLooper());
                                                    // The callback may arrive off the main thread, so
                                                    // the retry icon is shown through a main-looper
                                                    // handler.
                                                    uiHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            errorAssetLoading(misTextView, loadingImageView, errorImageView);
                                                        }
                                                    });

                                                    exception.printStackTrace();
                                                }
                                            }, Util.getFontUrl(asset), asset);
                                }
                            }

                            @Override
                            public void onError(final Exception exception) {
                                //execute in ui thread
                                Handler uiHandler = new Handler(Looper.getMainLooper());
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        errorAssetLoading(misTextView, loadingImageView, errorImageView);
                                    }
                                });
                                exception.printStackTrace();
                            }
                        }, asset.getMisSpecsUrl(), asset);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A failed bitmap load ends the chain here with the retry icon shown.
                        errorAssetLoading(misTextView, loadingImageView, errorImageView);
                        if (e != null)
                            e.printStackTrace();
                    }
                });
    }


    /**
     * Loads one asset into a MIS row in the order bitmap, disk save, specs, font, then styling;
     * each failure shows the retry icon.
     */
    private void setMisProperties(final TextView misTextView, final ImageView loadingImageView, final ImageView errorImageView,
                                  final Asset asset) {
        // Runs directly, with no handler, so it expects the main thread, as in onBindViewHolder
        // and the retry click.
        startAssetLoading(misTextView, loadingImageView, errorImageView);
        misTextView.setTag(asset);
        Glide.with(mContext)
                .load(asset.getAssetUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                        // Saves the bitmap before the specs request, so the image lands on disk
                        // even when specs or font fail.
                        saveBitmapAsPng(mContext, resource, asset);
                        MisNetworkManager.getInstance().getSpecs(mContext, new CallBack() {

                            @Override
                            public void onSuccess(Object response) {
                                asset.setMisSpecsJson((String) response);

                                if (resource != null) {
                                    MisNetworkManager.getInstance().getFont(
                                            mContext,
                                            new CallBack() {
                                                @Override
                                                public void onSuccess(final Object response) {
                                                    //execute in ui thread
                                                    endAssetLoading(misTextView, loadingImageView, errorImageView);
                                                    asset.setMisFontPath((String) response);
                                                    // No container and a false flag make
                                                    // setMisDataToView use the bitmap as a nine-patch
                                                    // background instead of resizing a container.
                                                    setMisDataToView(null, misTextView, asset, resource, false);
                                                }

                                                @Override
                                                public void onError(final Exception exception) {
                                                    //execute in ui thread
                                                    Handler uiHandler = new Handler(Looper.getMainLooper());
                                                    uiHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            errorAssetLoading(misTextView, loadingImageView, errorImageView);
                                                        }
                                                    });

                                                    exception.printStackTrace();
                                                }
                                            }, Util.getFontUrl(asset), asset);
                                }
                            }

                            @Override
                            public void onError(final Exception exception) {
                                //execute in ui thread
                                Handler uiHandler = new Handler(Looper.getMainLooper());
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        errorAssetLoading(misTextView, loadingImageView, errorImageView);
                                    }
                                });
                                exception.printStackTrace();
                            }
                        }, asset.getMisSpecsUrl(), asset);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        errorAssetLoading(misTextView, loadingImageView, errorImageView);
                        if (e != null)
                            e.printStackTrace();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return assetList.size();
    }

    /**
     * Parses the stored spec JSON on the calling thread, then applies font, color, size, rotation,
     * insets and padding in one main-looper task.
     */
    private void setMisDataToView(final RelativeLayout container, final TextView misTextView, final Asset asset, final Bitmap resource, final boolean isStaticTextItem) {
        Gson gson = new Gson();
        // Gson builds a new MisSpecs on each call, so the inset changes below never touch an
        // earlier parse.
        final MisSpecs misSpecs = gson.fromJson(asset.getMisSpecsJson(), MisSpecs.class);
        // Whole-number density factor for the insets; a density of 2.625 floors to 2.
        final float specMultiplier = (float) Math.floor(mContext.getResources().getDisplayMetrics().density);
        //execute in ui thread
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A recycled row shows another asset by now.
                if (misTextView.getTag() != asset) {
                    return;
                }
                // 0.00625 is 1/160, so this is densityDpi over 160 floored: 420 dpi gives 2.625,
                // so the scale is 2, and 480 dpi gives 3.
                final double scale = Math.floor(0.00625f * mContext.getResources().getDisplayMetrics().densityDpi);
                try {
                    // apply the downloaded font
                    Typeface tf = Typeface.createFromFile(asset.getMisFontPath());
                    // Any failure to load or apply the font is caught and printed, and the rest of
                    // the styling still runs with the current typeface.
                    misTextView.setTypeface(tf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Color.parseColor reads #AARRGGBB, so the B3 prefix is the alpha byte when the
                // spec color is six hex digits, e.g. 112233 gives #B3112233.
                misTextView.setTextColor(Color.parseColor("#B3" + misSpecs.getFontColor()));
                if (misSpecs.getFontSize() > 0) {
                    // Uses a quarter of the spec font size, in sp; a size of zero or less keeps
                    // the view's current size.
                    misTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, misSpecs.getFontSize() / 4);
                }
                // Only positive angles are applied, so a zero or negative angle leaves the current
                // rotation.
                if (misSpecs.getTextAngle() > 0) {
                    misTextView.setRotation(misSpecs.getTextAngle());
                }
                if (misSpecs.getMisInsets() != null) {
                    // Only top and left insets are scaled, each quartered and then multiplied;
                    // with top 40 and a multiplier of 2 this gives 20. Right and bottom stay
                    // unscaled.
                    misSpecs.getMisInsets().top = (int) (((misSpecs.getMisInsets().top) / 4) * specMultiplier);
                    misSpecs.getMisInsets().left = (int) (((misSpecs.getMisInsets().left) / 4) * specMultiplier);
                }
                if (isStaticTextItem) {
                    // The container is resized only when both width and height strings are
                    // non-empty; they are parsed as whole pixel counts.
                    if (!TextUtils.isEmpty(asset.getWidth()) && !TextUtils.isEmpty(asset.getHeight())) {
                        // The cast takes the container's layout params to be
                        // RelativeLayout.LayoutParams, which depends on the container's parent.
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) container.getLayoutParams();
                        param.width = Integer.parseInt(asset.getWidth());
                        param.height = Integer.parseInt(asset.getHeight());
                        container.setLayoutParams(param);
                    }
                } else {
                    // Builds a nine-patch drawable from the bitmap and the scaled insets, then
                    // enables the view.
                    misTextView.setBackground(Util.getNinePathBitmap(mContext, resource, misSpecs.getMisInsets()));
                    misTextView.setEnabled(true);
                }
                // Each padding side is quartered and multiplied by the dpi scale; with left 40 and
                // scale 3 the left padding is 30 pixels.
                final int paddingLeft = (int) (((misSpecs.getTextAreaPadding().left) / 4) * scale);
                final int paddingTop = (int) (((misSpecs.getTextAreaPadding().top) / 4) * scale);
                final int paddingRight = (int) (((misSpecs.getTextAreaPadding().right) / 4) * scale);
                final int paddingBottom = (int) (((misSpecs.getTextAreaPadding().bottom) / 4) * scale);
                misTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        });
    }

    /**
     * Writes the bitmap to disk at most once per asset: a non-empty asset path skips the write and
     * the database update.
     */
    private void saveBitmapAsPng(Context context, Bitmap resource, Asset asset) {
        // store the MIS image on disk if it has not been saved yet
        if (TextUtils.isEmpty(asset.getAsset_path())) {
            // Strips hyphens, plus signs, dots, carets, colons, commas, exclamation marks and
            // whitespace, so an id like a-b.c 1 becomes abc1 for the file name.
            String assetId = asset.getAssetId().replaceAll("[-+.^:,!\\s]", "");
            String assetPathLocal = Util.saveAssetToDisk(context, resource, assetId);
            asset.setAsset_path(assetPathLocal);
            // Stores the new local path in the database so later binds skip the save.
            SwyftDBManager.getInstance(context).updateAsset(asset);
        }
    }


    /**
     * method to hiding current text view and starting asset loading animation
     *
     * @param misTextView             text view for the MIS or MIS STATIC Text
     * @param loadingImageView        image view for loader animation
     * @param errorImageView          imageview for error view and action
     */
    private void startAssetLoading(TextView misTextView, ImageView loadingImageView, ImageView errorImageView) {
        // Plays the loader GIF in the loading view while the text and retry views are hidden.
        Glide.with(mContext).load(R.drawable.loader).asGif().into(loadingImageView);
        misTextView.setVisibility(View.GONE);
        loadingImageView.setVisibility(View.VISIBLE);
        errorImageView.setVisibility(View.GONE);
    }

    /**
     * method to stopping asset loading animation and displaying the text view
     *
     * @param misTextView             text view for the MIS or MIS STATIC Text
     * @param loadingImageView        image view for loader animation
     * @param errorImageView          imageview for error view and action
     */
    private void endAssetLoading(final TextView misTextView, final ImageView loadingImageView, ImageView errorImageView) {
        //execute in ui thread
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so network callbacks can call this from any thread; the row's
        // tag is not checked here.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                misTextView.setVisibility(View.VISIBLE);
                loadingImageView.clearAnimation();
                loadingImageView.setVisibility(View.GONE);
                errorImageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * method to hiding current text view and display retry icon for retry
     *
     * @param misTextView             text view for the MIS or MIS STATIC Text
     * @param loadingImageView        image view for loader animation
     * @param errorImageView          imageview for error view and action
     */
    private void errorAssetLoading(final TextView misTextView, final ImageView loadingImageView, final ImageView errorImageView) {
        //execute in ui thread
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // Same posting as endAssetLoading, but leaves only the retry icon visible.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                misTextView.setVisibility(View.GONE);
                loadingImageView.clearAnimation();
                loadingImageView.setVisibility(View.GONE);
                errorImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Holds the views of item_mis_style; the text view both shows the styled text and takes the
     * selection click.
     */
    public static class MisViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout misItemContainer;
        public final TextView mMISTextView;
        public final ImageView loadingImageView;
        public final ImageView errorImageView;

        public MisViewHolder(View view) {
            super(view);
            misItemContainer = view.findViewById(R.id.misItemContainer);
            mMISTextView = view.findViewById(R.id.misStyleTextView);
            loadingImageView = view.findViewById(R.id.loadingImageView);
            errorImageView = view.findViewById(R.id.errorImageView);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Holds the views of mis_static_item_view, shared by the static and GIF row types; the image
     * view takes clicks and the hint text is tagged and styled.
     */
    public static class StaticTextViewHolder extends RecyclerView.ViewHolder {
        public ImageView mStaticTextBG;
        public TextView mHintText;
        public final ImageView loadingImageView;
        public final ImageView errorImageView;
        public final RelativeLayout mViewContainer;

        public StaticTextViewHolder(View itemView) {
            super(itemView);
            mStaticTextBG = itemView.findViewById(R.id.image_view);
            mHintText = itemView.findViewById(R.id.hint_text);
            loadingImageView = itemView.findViewById(R.id.loadingImageView);
            errorImageView = itemView.findViewById(R.id.errorImageView);
            mViewContainer = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Overwrites any earlier flag for the same position.
     */
    public void setAssetDownloadStatusMap(int position, boolean isDownloaded) {
        this.assetDownloadStatusMap.put(position, isDownloaded);
    }

    /**
     * Returns the live map, so callers' changes affect the adapter's copy directly.
     */
    public HashMap<Integer, Boolean> getAssetDownloadStatusMap() {
        return assetDownloadStatusMap;
    }
}
