/*
 * Robolectric tests of the three text-art editors reached from the MIS list. Each test asks
 * SwyftSDK for all packs from the stub server, turns the answer into Asset rows with
 * AssetInfoUtil, and binds one row in an MISRecyclerViewAdapter, which downloads the row's spec
 * JSON and font onto the asset. A listener turns the row's tap into an editor intent. The test
 * then types text, taps share and decodes the PNG or GIF sent to the share chooser to find the
 * typed text in its pixels. Every wait goes through waitFor, which idles the main looper so posted
 * callbacks run.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvivio.swyftapisdk.SwyftSDK;
import com.dorvivio.swyftapisdk.listeners.CallBack;
import com.google.gson.Gson;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.TestServer;
import com.welvario.android.swyftapi.adapter.MISRecyclerViewAdapter;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.ResponseAllPacks;
import com.welvario.android.swyftapi.util.AssetInfoUtil;
import com.welvario.android.swyftapi.widgets.GifDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three text-art editors, each opened from the MIS list on an asset served by the
 * stub server, as HomeScreen opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class MisEditorsTest {
    private Context context;
    /**
     * Base URL of the stub server as returned by start, used to point asset URLs at other paths on
     * it.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // The editors write the shared file to external storage, so it starts mounted; one test
        // unmounts it after its editor has opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Checks the condition first; if it fails and 30 seconds have passed, the assertion fails,
     * otherwise it idles the main looper and sleeps 20 ms before checking again, so work posted to
     * the main thread can satisfy the condition.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The served asset of a pack type, made from the SDK's answer as Splash makes it. */
    private Asset served(String type) throws Exception {
        // A one-element array lets the anonymous callback hand its answer to the test thread; an
        // error is stored as text as well, so the wait ends either way and Gson is then given the
        // error text.
        final String[] json = new String[1];
        SwyftSDK.getInstance(context).getAllPacks(new CallBack() {
            public void onSuccess(String response) { json[0] = response; }
            public void onError(Exception error) { json[0] = error.toString(); }
        });
        waitFor(() -> json[0] != null);
        ResponseAllPacks packs = new Gson().fromJson(json[0], ResponseAllPacks.class);
        // Returns the first asset of the requested type, in the order the table list gives.
        for (Asset asset : AssetInfoUtil.getAssetTableList(packs, null, context)) {
            if (asset.getAssetType().equals(type)) return asset;
        }
        throw new AssertionError("no " + type + " asset served");
    }

    /** The asset's row of the MIS list, bound until its spec and font are in or it failed. */
    private View bind(Asset asset, String type, MISFragmentListener listener) throws Exception {
        // A bare activity hosts the list so the row gets laid out and its views can be found.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new MISRecyclerViewAdapter(host, Collections.singletonList(asset), listener, type));
        host.setContentView(list);
        // MIS rows show their text in misStyleTextView and the other types in hint_text; the wait
        // ends once that view or the error image is visible, so success and failure both return a
        // row.
        int text = type.equals("MIS") ? R.id.misStyleTextView : R.id.hint_text;
        waitFor(() -> list.getChildCount() > 0 && (list.findViewById(text).getVisibility() == View.VISIBLE
                || list.findViewById(R.id.errorImageView).getVisibility() == View.VISIBLE));
        return list.getChildAt(0);
    }

    /** Taps the served asset in the list and opens the editor the tap names. */
    private <T extends Activity> T open(String type, Class<T> editor) throws Exception {
        Asset asset = served(type);
        MISFragmentListener listener = new MISFragmentListener();
        View row = bind(asset, type, listener);
        // The spec stored on the asset must equal the stub file of the same name, and the font at
        // the stored path must match the served font byte for byte.
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/specs/"
                + new File(asset.getMisSpecsUrl()).getName()).toPath())), asset.getMisSpecsJson());
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/data/fonts/text_art.ttf").toPath()),
                Files.readAllBytes(new File(asset.getMisFontPath()).toPath())));
        // MIS rows are tapped on their text, the other types on their image.
        row.findViewById(type.equals("MIS") ? R.id.misStyleTextView : R.id.image_view).performClick();
        assertEquals(editor.getName(), listener.intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, listener.intent).setup().get();
    }

    /** Stands in for HomeScreen.onListFragmentInteraction: the intent it starts for the tap. */
    private class MISFragmentListener implements com.welvario.android.swyftapi.fragments.MISFragment.OnListFragmentInteractionListener {
        Intent intent;

        @Override
        public void onListFragmentInteraction(String mis, View v, Asset item) {
            // The mis string picks the editor: R.string.mis opens CreateMisActivity, mis_sit opens
            // MisStaticTextActivity and any other value opens MisGifTextActivity.
            Class<?> target = mis.equals(context.getString(R.string.mis)) ? CreateMisActivity.class
                    : mis.equals(context.getString(R.string.mis_sit)) ? MisStaticTextActivity.class : MisGifTextActivity.class;
            // The intent carries the tapped asset under assetmodel and activity_type APP, and open
            // builds the editor from it.
            intent = new Intent(context, target).putExtra("assetmodel", item).putExtra("activity_type", "APP");
        }
    }

    /** Checks share is off while the text is empty and on once typed. */
    private static void typeEnablesShare(Activity editor, EditText text, String typed) {
        View share = editor.findViewById(R.id.shareMisBtn);
        // Share must start disabled and turn on as soon as setText puts text in the box, with no
        // other event.
        assertFalse(share.isEnabled());
        text.setText(typed);
        assertTrue(share.isEnabled());
    }

    /** The file the share chooser was opened with, once it is. */
    private File shared(String mime) throws Exception {
        // Peeks without removing, then removes the intent; the chooser is looked for among
        // activities started on the application.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent, whose type must match and whose stream URI gives the
        // path of the shared file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mime, send.getType());
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /**
     * The file is a PNG with pixels of the spec's font colour, which the served image lacks: the
     * typed text is in it.
     */
    private static void assertPngWithText(File file, String served, int fontColour) throws Exception {
        byte[] png = Files.readAllBytes(file.toPath());
        // The first eight bytes must be the standard PNG signature.
        assertTrue(Arrays.equals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, Arrays.copyOf(png, 8)));
        assertTrue(hasColour(png, fontColour));
        // The served source image must lack the colour, so finding it in the shared file shows it
        // came from the drawn text.
        assertFalse(hasColour(Files.readAllBytes(new File("stubs/server/data/files/" + served).toPath()), fontColour));
    }

    private static boolean hasColour(byte[] image, int colour) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The mask drops alpha, so 0xB3212121 and 0xFF212121 both count as 0x212121.
                if ((bitmap.getPixel(x, y) & 0xffffff) == colour) return true;
            }
        }
        return false;
    }

    /** Native graphics, so that the text is drawn into the shared image's pixels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void misEditorTakesBackALinePastMaxLinesAndSharesAPng() throws Exception {
        CreateMisActivity editor = open("MIS", CreateMisActivity.class);
        EditText text = editor.findViewById(R.id.misEditText);
        // Waits until the box's background has become a NinePatchDrawable before typing.
        waitFor(() -> text.getBackground() instanceof NinePatchDrawable);
        typeEnablesShare(editor, text, "one\ntwo\nthree");
        // Appending a fourth line is undone: the text stays at three lines and a toast names the
        // limit.
        text.append("\nfour");
        assertEquals("one\ntwo\nthree", text.getText().toString());
        assertEquals("Maximum line reached.", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.shareMisBtn).performClick();
        // The shared PNG must hold the colour 0x212121, which mis_bubble.png lacks.
        assertPngWithText(shared("image/png"), "mis_bubble.png", 0x212121);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void staticTextEditorSharesAPng() throws Exception {
        MisStaticTextActivity editor = open("MIS_SIT", MisStaticTextActivity.class);
        EditText text = editor.findViewById(R.id.editText);
        // Here the background must have become a BitmapDrawable before typing starts.
        waitFor(() -> text.getBackground() instanceof BitmapDrawable);
        typeEnablesShare(editor, text, "Hello");
        editor.findViewById(R.id.shareMisBtn).performClick();
        assertPngWithText(shared("image/png"), "mis_scene.png", 0x0D47A1);
    }

    /** Native graphics, so that the text is drawn into the frames' pixels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gifEditorSharesAGifWithTheTextOnEveryFrame() throws Exception {
        MisGifTextActivity editor = open("MIS_GST", MisGifTextActivity.class);
        // The asset is read back from the editor's intent so its GIF can be fetched again and
        // compared.
        Asset asset = (Asset) editor.getIntent().getSerializableExtra("assetmodel");
        typeEnablesShare(editor, (EditText) editor.findViewById(R.id.mis_gif_et), "Hi there");
        editor.findViewById(R.id.shareMisBtn).performClick();
        GifDecoder result = new GifDecoder();
        // read must return 0 for the shared file before its frames are compared with the source's.
        assertEquals(0, result.read(Files.readAllBytes(shared("image/gif").toPath())));
        GifDecoder source = new GifDecoder();
        try (InputStream in = new URL(asset.getAssetUrl()).openStream()) {
            source.read(in.readAllBytes());
        }
        // The source needs more than one frame, so the text is checked on several frames and not
        // just one.
        assertTrue(source.getFrameCount() > 1);
        assertEquals(source.getFrameCount(), result.getFrameCount());
        for (int f = 0; f < source.getFrameCount(); f++) {
            // Both decoders step together, so frame f of the result is compared with frame f of
            // the source, including its delay.
            source.advance();
            result.advance();
            assertEquals(source.getNextDelay(), result.getNextDelay());
            Bitmap before = source.getNextFrame();
            Bitmap after = result.getNextFrame();
            int changed = 0;
            for (int y = 0; y < before.getHeight(); y++) {
                for (int x = 0; x < before.getWidth(); x++) {
                    int a = before.getPixel(x, y), b = after.getPixel(x, y);
                    // Only blue and green are compared: a pixel counts as changed when their
                    // summed difference exceeds 96, so channels 40 and 60 apart give 100 and count
                    // while 40 and 50 give 90 and do not; a frame needs more than 10 changed
                    // pixels.
                    if (Math.abs((a & 0xff) - (b & 0xff)) + Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff)) > 96) changed++;
                }
            }
            assertTrue("frame " + f + " lacks the text", changed > 10);
        }
        // a second share holds each frame once
        ((EditText) editor.findViewById(R.id.mis_gif_et)).setText("Bye");
        editor.findViewById(R.id.shareMisBtn).performClick();
        assertEquals(0, result.read(Files.readAllBytes(shared("image/gif").toPath())));
        assertEquals(source.getFrameCount(), result.getFrameCount());
    }

    @Test
    public void gifShareWithoutStorageSaysSoAndStopsLoading() throws Exception {
        MisGifTextActivity editor = open("MIS_GST", MisGifTextActivity.class);
        // Storage is unmounted only after the editor has opened, so the asset loads and the
        // failure comes at share time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        typeEnablesShare(editor, (EditText) editor.findViewById(R.id.mis_gif_et), "Hi");
        editor.findViewById(R.id.shareMisBtn).performClick();
        // The progress bar must end GONE; the SD-card toast must have shown at some point, and the
        // generic failure toast comes last.
        waitFor(() -> editor.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("SD card not available to write"));
        assertEquals("opps something went wrong in creating asset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void misEditorTakesTextBeforeItsImageIsThere() throws Exception {
        Asset asset = served("MIS");
        // The asset URL is pointed at none.png on the stub server, so the editor opens without its
        // image; share must still turn on and off with the text.
        asset.setAssetUrl(server + "/files/none.png");
        CreateMisActivity editor = Robolectric.buildActivity(CreateMisActivity.class, new Intent(context,
                CreateMisActivity.class).putExtra("assetmodel", asset).putExtra("activity_type", "APP")).setup().get();
        EditText text = editor.findViewById(R.id.misEditText);
        typeEnablesShare(editor, text, "Hi");
        text.setText("");
        assertFalse(editor.findViewById(R.id.shareMisBtn).isEnabled());
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewAssetsStyle() throws Exception {
        Asset earlier = served("MIS");
        // The earlier asset's spec URL is switched to the mis_scene spec, so its style differs
        // from the later asset's.
        earlier.setMisSpecsUrl(earlier.getMisSpecsUrl().replace("mis_bubble", "mis_scene"));
        Asset later = served("MIS");
        // The later asset comes with its bubble spec and font already set, so binding it needs no
        // download.
        later.setMisSpecsJson(new String(Files.readAllBytes(new File("stubs/server/data/specs/mis_bubble.json").toPath())));
        later.setMisFontPath(new File("stubs/server/data/fonts/text_art.ttf").getAbsolutePath());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MISRecyclerViewAdapter adapter = new MISRecyclerViewAdapter(host, Arrays.asList(earlier, later), null, "MIS");
        // The adapter is driven by hand with a plain parent, so the same holder can be bound
        // twice.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        // scrolled on: the row is recycled for the next asset while the first one still loads
        adapter.onBindViewHolder(row, 1);
        // Waits for the earlier asset's font path to be filled, a sign its load has ended; the
        // sleep and idle then let any late callback reach the row.
        waitFor(() -> !earlier.getMisFontPath().isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The text colour must be the later asset's 0xB3212121, not one set by the earlier asset's
        // load.
        assertEquals(0xB3212121, ((TextView) row.itemView.findViewById(R.id.misStyleTextView)).getCurrentTextColor());
    }

    @Test
    public void specUrlAnsweringSomethingElseShowsRetry() throws Exception {
        Asset asset = served("MIS_SIT");
        // The spec URL points at the font file, so what comes back is not spec JSON.
        asset.setMisSpecsUrl(server + "/fonts/text_art.ttf");
        View row = bind(asset, "MIS_SIT", new MISFragmentListener());
        // The row must show the retry image, hide its hint and leave the asset's spec JSON empty.
        assertEquals(View.VISIBLE, row.findViewById(R.id.errorImageView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.hint_text).getVisibility());
        assertEquals("", asset.getMisSpecsJson());
    }
}
