/*
 * Runs the home screen, where a video link is checked, fetched and previewed before it is
 * downloaded. A link arrives by typing, pasting, a shared text intent or the intent's data URI. It
 * must contain the configured short-link domain before a FetchVideoTask fetches the page in the
 * background and extracts the video, poster, caption, username and avatar with regexes. On success
 * the preview card is shown, and its download button gets a DownloadClickListener that reads this
 * fragment's views and database. onCreateView also picks a banner from preferences and opens the
 * database that onDestroyView closes.
 */
package com.lorreno.free.ui.home;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorreno.free.BlowfishDecoder;
import com.lorreno.free.R;
import com.lorreno.free.VideoInfo;
import com.lorreno.free.db.DatabaseHelper;
import com.lorreno.free.db.DatabaseManager;
import com.goebl.david.Response;
import com.goebl.david.Webb;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class HomeFragment extends Fragment {
    public EditText linkEdit;
    public Button getVideoButton;
    public CardView tmpCard;
    public ImageView thumbVideo;
    public CircleImageView circleAvatar;
    public TextView usernameText;
    public TextView captionText;
    public Button downloadButton;
    public ClipboardManager clipboardManager;
    public Button pasteButton;
    public ProgressBar progressBar;
    public ImageButton closeButton;
    /**
     * Opened in onCreateView and used by DownloadClickListener for its DOWNLOADED row; its helper
     * is closed in onDestroyView.
     */
    public DatabaseManager downloadDb;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(root.getContext());
        preferences.edit();

        /**
         * choose banner
         */
        ArrayList<String> bannerArray = new ArrayList<>();
        // Reads the banner type and its stored unit id. Missing keys give "", which matches no
        // case, so no banner is shown.
        bannerArray.add(preferences.getString("ad_type_banner", ""));
        bannerArray.add(preferences.getString("ad_type_banner_id", ""));
        // "garrevo" only reveals a banner already in the layout, while "admob" builds and loads an
        // AdView at run time.
        switch (bannerArray.get(0)) {
            case "garrevo":
                root.findViewById(R.id.garrevo_banner).setVisibility(View.VISIBLE);
                break;
            case "admob":
                Log.i("test", "admob banner");
                ViewGroup adFrame = root.findViewById(R.id.adFrame);
                final AdView adView = new AdView(requireContext());
                adView.setAdSize(AdSize.SMART_BANNER);
                // Any exception while decrypting the stored unit id or loading is logged, and the
                // banner is then not shown.
                try {
                    ArrayList<String> tmpArray = new ArrayList<>();
                    tmpArray.add(preferences.getString("ad_type_banner", ""));
                    tmpArray.add(preferences.getString("ad_type_banner_id", ""));
                    adView.setAdUnitId(BlowfishDecoder.decrypt(tmpArray.get(1)));
                    adFrame.addView(adView);
                    adView.loadAd(new AdRequest.Builder().build());

                    Log.i("test", "banner loaded");
                } catch (Exception e) {
                    Log.i("test", "failed load banner " + e.toString());
                }

                break;
        }


        linkEdit = root.findViewById(R.id.linkTextEdit);

        getVideoButton = root.findViewById(R.id.getVideoButton);
        tmpCard = root.findViewById(R.id.tmpCard);
        // The preview card stays hidden until a fetch succeeds.
        tmpCard.setVisibility(View.GONE);
        /**
         * link card views
         */
        thumbVideo = root.findViewById(R.id.thumbVideo);
        circleAvatar = root.findViewById(R.id.circleAvatar);
        usernameText = root.findViewById(R.id.usernameTextVIew);
        captionText = root.findViewById(R.id.captionTextViewDownloaded);
        downloadButton = root.findViewById(R.id.downloadButton);
        pasteButton = root.findViewById(R.id.pasteButton);
        clipboardManager = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        progressBar = root.findViewById(R.id.progressBar);
        // The activity's launching intent is read on every view creation, so a shared or opened
        // link is fetched again whenever this view is recreated with the same intent.
        final Intent intent = requireActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        progressBar.setVisibility(View.GONE);
        closeButton = root.findViewById(R.id.buttonClose);
        // Closing only hides the card; the last download listener stays attached to the button.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tmpCard.setVisibility(View.GONE);
            }
        });

        /**
         * db
         */
        downloadDb = new DatabaseManager(requireContext());
        // The helper must be created before the writable database is taken from it, and the
        // download listener relies on that database.
        downloadDb.helper = new DatabaseHelper(downloadDb.context);
        downloadDb.database = downloadDb.helper.getWritableDatabase();

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a plain-text clip is pasted, and only the text of its first item.
                if (clipboardManager.hasPrimaryClip()) {
                    if (clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        String tmpLink = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                        linkEdit.setText(tmpLink);
                        Log.i("test", tmpLink);
                    }
                }
            }
        });

        getVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each valid tap starts a new task; an invalid link only shows an error toast.
                if (isValidLink(linkEdit.getText().toString())) {
                    new FetchVideoTask().execute(linkEdit.getText().toString());
                } else {
                    Log.i("test", "invalid link");
                    Toast.makeText(requireActivity(), getResources().getString(R.string.invalid_link_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        // A shared plain-text link is checked and fetched straight away.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Log.i("test", type);
            if ("text/plain".equals(type)) {
                String incomingUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
                Log.i("test", incomingUrl);
                if (isValidLink(incomingUrl)) {
                    linkEdit.setText(incomingUrl);
                    new FetchVideoTask().execute(incomingUrl);
                } else {
                    Log.i("test", "invalid link");
                    Toast.makeText(requireActivity(), "invalid link", Toast.LENGTH_LONG).show();

                }

            }
        }

        // A link opened through the intent's data URI is handled the same way.
        if (intent.getDataString() != null) {
            Log.i("test", intent.getDataString());
            String incomingUrl = intent.getDataString();
            if (isValidLink(incomingUrl)) {
                linkEdit.setText(incomingUrl);
                new FetchVideoTask().execute(incomingUrl);
            } else {
                Log.i("test", "invalid link");
                Toast.makeText(requireActivity(), getResources().getString(R.string.invalid_link_error), Toast.LENGTH_LONG).show();
            }
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper opened with the view is closed with it.
        downloadDb.helper.close();
    }

    /**
     * Uses a substring test rather than parsing, so any text that contains the domain anywhere
     * passes, e.g. with the domain inside a longer sentence.
     */
    public final boolean isValidLink(String link) {
        boolean result = false;
        if (link.contains(BlowfishDecoder.shortLinkDomain)) {
            result = true;
        }
        return result;
    }

    // ========== FetchVideoTask
    public class FetchVideoTask extends AsyncTask<String, Void, VideoInfo> {
        /**
         * Exposed so DownloadClickListener can reach the fragment's views, context and database.
         */
        final HomeFragment homeFragment = HomeFragment.this;

        FetchVideoTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Clears the previous thumbnail, resets the button text and hides the old card while
            // loading.
            thumbVideo.setImageResource(0);
            downloadButton.setText(getResources().getString(R.string.download_button));
            tmpCard.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);


        }

        @Override
        public VideoInfo doInBackground(String... shortUrl) {
            Log.i("req", shortUrl[0]);
            Webb webReq = Webb.create();
            VideoInfo videoInfo = null;
            Response<String> webResult;
            try {
                // A failed request returns null, which onPostExecute reports as "CAN'T FIND
                // VIDEO".
                webResult = webReq.get(shortUrl[0]).asString();
            } catch (Exception e) {
                return videoInfo;
            }

            // Only the response message "Not Found" is treated as a missing page; any other
            // response has its body parsed.
            if (!webResult.getResponseMessage().equals("Not Found")) {
                Log.i("rqe", webResult.getBody());
                String webContent = webResult.getBody();

                Matcher posterMatcher = BlowfishDecoder.posterPattern.matcher(webContent);
                Matcher videoMatcher = BlowfishDecoder.videoPattern.matcher(webContent);
                Matcher postMatcher = BlowfishDecoder.postContentPattern.matcher(webContent);
                Matcher avatarMatcher = BlowfishDecoder.avatarPattern.matcher(webContent);
                Matcher usernameMatcher = BlowfishDecoder.twitterTitlePattern.matcher(webContent);
                BlowfishDecoder.spiritPattern.matcher(webContent);
                // All five patterns must match; find() stops at the first pattern that fails, and
                // each field is taken from capture group 1.
                if (posterMatcher.find() && videoMatcher.find() && avatarMatcher.find() && postMatcher.find() && usernameMatcher.find()) {
                    Log.i("test", "found strings");
                    // The groups are passed in the order video, poster, post content, title and
                    // avatar.
                    videoInfo = new VideoInfo(videoMatcher.group(1), posterMatcher.group(1), postMatcher.group(1), usernameMatcher.group(1), avatarMatcher.group(1));
                }
            }

            return videoInfo;
        }

        @Override
        public void onPostExecute(final VideoInfo videoInfo) {
            super.onPostExecute(videoInfo);
            // A fragment that left its activity during the fetch shows nothing.
            if (!isAdded()) return;
            if (videoInfo != null) {
                linkEdit.setText("");
                Log.i("test", videoInfo.thumbnailUrl);
                RequestOptions requestOptions = new RequestOptions();
                // Rounds the thumbnail's corners with a radius of 20 pixels.
                requestOptions = requestOptions.transform(new MultiTransformation<Bitmap>(new RoundedCorners(20)));

                Glide.with(requireActivity())
                        .load(videoInfo.thumbnailUrl).apply(requestOptions)
                        .into(thumbVideo);

                Glide.with(requireActivity())
                        .load(videoInfo.avatarUrl)
                        .into(circleAvatar);

                captionText.setText(videoInfo.caption);
                usernameText.setText(videoInfo.username);

                progressBar.setVisibility(View.GONE);
                tmpCard.setVisibility(View.VISIBLE);
                // Each successful fetch replaces the button's listener with one bound to this
                // result.
                downloadButton.setOnClickListener(new DownloadClickListener(this, videoInfo));
            } else {
                // Covers both a network failure and a page where any pattern did not match.
                Toast.makeText(requireActivity(), "CAN'T FIND VIDEO", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
