/*
 * Plays one video given in the fragment arguments and lets the user save it under an app-named
 * folder in the public Downloads directory, then optionally share the saved file. onCreateView
 * reads the arguments, shows a thumbnail and wires the buttons: download opens a confirm dialog,
 * while the two share buttons set checkDownload and go straight to checkPermission. Once
 * permission is granted, downloadnow starts DownloadFileFromURL, whose callbacks drive
 * setDownloading and setProgressValue. setDownloading(false) then reads checkDownload to choose
 * the share action for the file at DownloadPath. The player is built by initplayer or the
 * play/pause area and torn down by releaseplayer on pause, stop, destroy or when the fragment is
 * hidden.
 */
package com.prinero.livenewtv.lifelongappfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.prinero.livenewtv.AdsClass;
import com.prinero.livenewtv.R;
import com.prinero.livenewtv.lifelongappactivity.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The UI thread and the download task share state: the task writes DownloadPath and path from its
 * background thread, and the share methods read DownloadPath only after the task has finished
 * successfully.
 */
public class LifeLongAppPlayerFragment extends Fragment {
    View view;
    public String videourl;
    String imageurl;
    /**
     * videoId is part of the saved file name, so two videos with the same title still get
     * different files; path is set only at the end of a successful download.
     */
    public String videoId,path;
    String name;
    /**
     * Null whenever no player exists; releaseplayer, onResume and the callers of initplayer rely
     * on this to know whether a player is live.
     */
    SimpleExoPlayer player;
    SimpleExoPlayerView simpleExoPlayerView;

    public LottieAnimationView loader;
    public ImageView imageView, exo_play;
    /**
     * Cleared by initplayer, so onCreateView starts playback on its own at most once per fragment
     * instance, even if the view is created again.
     */
    boolean firstcall=true;
    DefaultTrackSelector trackSelector;
    Boolean downloading=false;
    CardView  share_image;
    CardView download_image,downloaded_image,whatsapp_image;
    /**
     * Absolute path of the file the last download task targeted. It is empty until a task reaches
     * the point where it builds the file name.
     */
    public String DownloadPath="";
    TextView video_name;
    ImageView img_back;
    RelativeLayout download_progress;
    ProgressBar progress_bar_activity_video;
    TextView text_view_progress_activity_video;
    /**
     * Chooses what happens after a successful download: 1 only saves the file, 2 shares it to the
     * package com.whatsapp, and 3 opens a general share; setDownloading(false) reads it.
     */
    public int checkDownload = 1;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying this code.
     */
    public static final int REQUEST_WRITE_PERMISSION = 999;
    String urlToDownload, title, extension;
    boolean visibleuser=false, first;
    /**
     * Set true when the player reaches the ready state and false when the fragment is hidden;
     * onResume rebuilds the player only when this is still true.
     */
    public Boolean playing = false;
    /**
     * Passed as the fifth task argument and kept in share_app.
     */
    public static final String SHARE_ID = "com.android.all";
    InterstitialAd FBinterstitialAd;
    ImageView img_play_video,  exo_pause;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_life_long_app_player, container, false);
        // Arguments are read without a null check, so the fragment must be created with a bundle
        // holding id, name, imgurl, videourl and first.
        Bundle bundle = getArguments();
        videoId = bundle.getString("id");
        name = bundle.getString("name");
        imageurl = bundle.getString("imgurl");
        videourl = bundle.getString("videourl");
        first = bundle.getBoolean("first");
        img_play_video=view.findViewById(R.id.img_play_video);

        // Toggles playback. While the play overlay is visible, it builds a fresh looping player
        // and hides the overlay; otherwise it releases the player and shows the overlay again.
        LinearLayout linlay=view.findViewById(R.id.lin_play_pause);
        linlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike initplayer, this path attaches no state listener, so the thumbnail, the
                // loader and the playing flag are not updated from playback state here.
                if(img_play_video.getVisibility()==View.VISIBLE){
                    Uri uri = Uri.parse(videourl);
                    BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    TrackSelection.Factory videoTrackSelectionFactory =
                            new AdaptiveTrackSelection.Factory(bandwidthMeter);
                    DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                    player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);
                    simpleExoPlayerView.setPlayer(player);
                    MediaSource mediaSource = new ExtractorMediaSource(uri, new DefaultDataSourceFactory(getActivity(),
                            Util.getUserAgent(getActivity(), "CloudinaryExoplayer")), new DefaultExtractorsFactory(), null, null);
                    // LoopingMediaSource repeats the clip without end, so the player never reaches
                    // an ended state on its own.
                    player.prepare(new LoopingMediaSource(mediaSource));
                    player.setPlayWhenReady(true);
                    img_play_video.setVisibility(View.GONE);
                }
                else{
                    // Releasing sets player to null, so the next click builds a new instance
                    // instead of reusing this one.
                    releaseplayer();

                    img_play_video.setVisibility(View.VISIBLE);
                }
            }
        });

        imageView = view.findViewById(R.id.image_view);
        img_back = view.findViewById(R.id.img_back);
        download_image = view.findViewById(R.id.download_image);
        downloaded_image = view.findViewById(R.id.downloaded_image);
        share_image = view.findViewById(R.id.share_image);
        whatsapp_image = view.findViewById(R.id.whatsapp_image);
        video_name = view.findViewById(R.id.video_name);
        loader = view.findViewById(R.id.loader);
        exo_pause = view.findViewById(R.id.exo_pause);
        exo_play = view.findViewById(R.id.exo_play);
        download_progress=view.findViewById(R.id.download_progress);
        progress_bar_activity_video = view.findViewById(R.id.progress_bar_activity_video);
        text_view_progress_activity_video = view.findViewById(R.id.text_view_progress_activity_video);
        urlToDownload = videourl;
        title = name;
        // Takes the text after the last dot, e.g. "a/clip.mp4" gives "mp4". A URL with a query
        // such as "clip.mp4?x=1" gives "mp4?x=1". With no dot at all, lastIndexOf returns -1 and
        // the whole URL is taken.
        extension = urlToDownload.substring(urlToDownload.lastIndexOf(".") + 1);
        video_name.setText(name);
        // Built the same way as FilePath in the download task; the two must stay in step or an
        // already saved video would not be recognized.
        String fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator;
        // The download task names its file title + "_" + videoId + "." + extension, e.g.
        // "A_B_7.mp4" for title "A/B" and id 7; this check looks for that same name.
        File file = new File(fullPath + title.replace("/", "_") + "_" + videoId + "." + extension);
        // An existing file means the video was saved before, so the download button is swapped for
        // the downloaded marker.
        if (file.exists()) {
            download_image.setVisibility(View.GONE);
            downloaded_image.setVisibility(View.VISIBLE);
        }

            // The thumbnail stays on screen until the player's ready callback hides it.
            Glide.with(getActivity()).load(imageurl).into(imageView);
        Log.e("Checking","name = "+name+"  img = "+imageurl+" video = "+videourl);
        // Autoplay needs both the argument flag and firstcall. onResume clears first, and
        // initplayer clears firstcall.
        if (first && firstcall) {
            initplayer();
        }


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Download goes through a confirm dialog with checkDownload set to 1, so a finished
        // download only saves the file.
        download_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDownload = 1;
                downloadDialog(getActivity());
            }
        });

        whatsapp_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkDownload must be set before checkPermission, because a download can finish
                // and call setDownloading(false) later, and that method reads this value.
                checkDownload = 2;
                checkPermission();
            }
        });

        share_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDownload = 3;
                // The fullscreen ad is requested right after checkPermission, whether or not
                // permission was granted or the download has started.
                checkPermission();


                // MainActivity.adsClass is a shared static instance; it is created here if no
                // other code has created it yet.
                if (MainActivity.adsClass != null) {
                    MainActivity.adsClass.showFacebookFullscreenAds();
                } else {
                    MainActivity.adsClass = new AdsClass(getActivity());
                    MainActivity.adsClass.showFacebookFullscreenAds();
                }
            }
        });

         return view;
    }

    /**
     * On API 23 and up, both read and write storage must already be granted to download at once.
     * Otherwise the request is made and the flow continues in onRequestPermissionsResult.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                downloadnow();
            } else {
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            downloadnow();
        }
    }

    /**
     * Builds a player with adaptive track selection and a looping source, starts it and attaches a
     * listener. The listener swaps the thumbnail, loader and video view as playback moves between
     * buffering and ready. The local trackSelector is not stored in the field of the same name.
     */
    void initplayer() {
        firstcall = false;
        Uri uri = Uri.parse(videourl);
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);
        // simpleExoPlayerView is looked up only here, so it stays null until initplayer has run at
        // least once.
        simpleExoPlayerView = view.findViewById(R.id.video_view);

        simpleExoPlayerView.setPlayer(player);
        MediaSource mediaSource = new ExtractorMediaSource(uri, new DefaultDataSourceFactory(getActivity(),
                Util.getUserAgent(getActivity(), "CloudinaryExoplayer")), new DefaultExtractorsFactory(), null, null);
        player.prepare(new LoopingMediaSource(mediaSource));
        player.setPlayWhenReady(true);
        exo_play.setVisibility(View.GONE);
        // The on-screen controls hide after 1500 ms without interaction.
        simpleExoPlayerView.setControllerShowTimeoutMs(1500);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Ready: hide the thumbnail and loader, show the video and record that playback is
                // active so onResume can restart it. Exceptions from these view updates are logged
                // and ignored.
                if (playbackState == ExoPlayer.STATE_READY) {
                    try {
                        Log.e("Videoplayer", "state ready " + videourl);
                        imageView.setVisibility(View.GONE);
                        loader.setVisibility(View.GONE);
                        simpleExoPlayerView.setVisibility(View.VISIBLE);
                        exo_play.setVisibility(View.GONE);
                        playing = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Buffering shows the loader in place of the video view; the ready branch above
                // reverses this once data arrives.
                if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    loader.setVisibility(View.VISIBLE);
                    simpleExoPlayerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }


    /**
     * Acts only when isVisible() is true, meaning the fragment is added and its view is shown.
     * Becoming visible to the user starts a new player; becoming hidden releases it and clears
     * playing, so onResume will not restart it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            if (isVisibleToUser) {//fragment visible
                Log.e("Videoplayer", "visible");
                visibleuser = true;
                initplayer();

            } else {

                Log.e("Videoplayer", "gone");
                releaseplayer();
                    playing = false;

            }
        }
    }

    @Override
    public void onResume() {
        // Clearing first means a later onCreateView of this instance will not autoplay from the
        // argument flag.
        first = false;
        super.onResume();
        // onPause has already released the player, so it is null here; a new one is built only if
        // playback was active before the pause.
        if (player == null) {
            if (playing) {
                initplayer();
            }

        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        releaseplayer();

    }

    @Override
    public void onPause() {
        super.onPause();

        releaseplayer();
    }

    /**
     * Calling this again after a release does nothing, so onPause, onStop and onDestroy can each
     * call it in turn.
     */
    void releaseplayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseplayer();
    }


    /**
     * Delegates to the host activity's back handling.
     */
    public void onBackPressed() {

        getActivity().onBackPressed();
    }

    /**
     * progress is a percentage from 0 to 100, as computed in doInBackground; the label shows it
     * after the downloading text, e.g. 25 gives the text followed by "25 %".
     */
    public void setProgressValue(int progress) {

        progress_bar_activity_video.setProgress(progress);
        // update the percentage value
        text_view_progress_activity_video.setText(getResources().getString(R.string.downloading) + " " + progress + " %");
    }

    /**
     * onPreExecute and each progress update call this with true to show the progress panel.
     * onPostExecute calls it with false only after a successful download; it then marks the video
     * as saved, shows a toast and dispatches on checkDownload, e.g. 2 calls shareVideoWhatsApp.
     */
    public void setDownloading(Boolean downloading) {
        if (downloading) {
            download_progress.setVisibility(View.VISIBLE);
        } else {
            download_progress.setVisibility(View.GONE);

            download_image.setVisibility(View.GONE);
            downloaded_image.setVisibility(View.VISIBLE);

              Toast.makeText(getContext(), "Status saved to your device.", Toast.LENGTH_SHORT).show();
            if (checkDownload == 1) {
                Log.e("Checking","");
            } else if (checkDownload == 2) {
                shareVideoWhatsApp();
            } else if (checkDownload == 3) {
                shareVideo();
            }
        }
        this.downloading = downloading;
    }

    /**
     * Shares the saved file through a FileProvider content URI, limited to the package
     * com.whatsapp. The authority string must be the one the provider is registered under, or
     * getUriForFile throws. The read grant lets the receiving app open the URI.
     */
    public void shareVideoWhatsApp() {
        Uri dataUri = FileProvider.getUriForFile(getActivity(), "com.prinero.livenewtv.provider", new File(DownloadPath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setPackage("com.whatsapp");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, dataUri);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            // When no activity in that package accepts the intent, the user gets a toast instead
            // of a crash.
            Toast.makeText(getActivity(), "There are no whatsapp applications installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same content URI and read grant as above, but with no target package, so the system lets the
     * user pick any app that accepts a send intent.
     */
    public void shareVideo() {
        Uri dataUri = FileProvider.getUriForFile(getActivity(), "com.prinero.livenewtv.provider", new File(DownloadPath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, dataUri);
        startActivity(intent);
    }

    public void downloadnow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The task casts its arguments by index in this order: URL, title, extension, position
            // and share id. executeOnExecutor runs it on the thread pool instead of the serial
            // default executor.
            new DownloadFileFromURL().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlToDownload, title, extension, 0, SHARE_ID);
        } else {
            new DownloadFileFromURL().execute(AsyncTask.THREAD_POOL_EXECUTOR, urlToDownload, title, extension, 0, SHARE_ID);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this fragment's request code is handled. The grants come back in request order:
        // read first, then write.
        if (requestCode == REQUEST_WRITE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                downloadnow();
            } else {
                Toast.makeText(getContext(), "Permission Required! Goto setting and allow it.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Params are mixed-type Objects, progress is a percentage string, and the result is null on
     * success or the exception text on failure.
     */
    class DownloadFileFromURL extends AsyncTask<Object, String, String> {
        String share_app;
        int position;
        /**
         * Last published percentage; it starts at a value no real percentage can equal, so the
         * first update always goes through.
         */
        String old = "-100";
        /**
         * Cleared by onCancelled.
         */
        boolean running = true;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setDownloading(true);
        }

        public boolean dir_exists(String dir_path) {
            File dir = new File(dir_path);
            return dir.exists() && dir.isDirectory();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            running = false;
        }

        @Override
        public String doInBackground(Object... f_url) {
            int count;
            File unfinished = null;
            try {
                URL url = new URL((String) f_url[0]);
                String fileTitle = (String) f_url[1];
                String fileExtension = (String) f_url[2];
                position = (Integer) f_url[3];
                share_app = (String) f_url[4];
                Log.e("v", (String) f_url[0]);

                URLConnection connection = url.openConnection();
                // Asking for identity encoding keeps the server from compressing the body, so the
                // content length matches the bytes actually read.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                Log.e("lengthOfFile", lengthOfFile + "");
                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);

                String FilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                        + File.separator + getString(R.string.app_name) + File.separator;

                // mkdirs also creates any missing parent folders.
                if(!dir_exists(FilePath)){
                    File filenew = new File(FilePath);
                    filenew.mkdirs();
                    filenew.mkdir();
                }else {
                    Log.e("dir","is exist");
                }

                // Same name as the existence check in onCreateView: slashes in the title become
                // underscores, e.g. "A/B" with id 7 and "mp4" gives "A_B_7.mp4".
                File ff = new File(FilePath + fileTitle.replace("/", "_") + "_" + videoId + "." + fileExtension);
                // Set before the write, so a share after an earlier download uses the existing
                // file.
                DownloadPath = ff.getAbsolutePath();
                if (!ff.exists()) {
                    Log.e("dir","file is exist");

                    FileOutputStream fileOutput = new FileOutputStream(FilePath + fileTitle.replace("/", "_") + "_" + videoId + "." + fileExtension);
                    // From here until the close, an exception leaves a partial file, which the
                    // catch block deletes.
                    unfinished = ff;

                    // total = used for counting the current bytes
                    long total = 0;
                    byte data[] = new byte[1024];
                    // writing data to file
                    while ((count = input.read(data)) != -1) {

                        total += count;
                        // publishing the progress....
                        if (lengthOfFile > 0) {
                            // total is a long, so total * 100 does not overflow for large files;
                            // e.g. 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                            publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        }
                        fileOutput.write(data, 0, count);

                        if (!running) {
                            Log.e("v", "not rurning");
                        }
                    }
                    // flushing output
                    fileOutput.flush();
                    fileOutput.close();
                    // Cleared only after the close succeeds, so a complete file is never deleted
                    // by the catch block.
                    unfinished = null;
                }
                input.close();
                // Registers the file with the media store so gallery apps can list it; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
                        new String[] {FilePath + fileTitle.replace("/", "_") + "_" + videoId + "." + fileExtension}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                // KitKat and up broadcast a scan for this one file; older releases broadcast a
                // media-mounted event for the whole external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(FilePath + fileTitle.replace("/", "_") + "_" + videoId + "." + fileExtension);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    getActivity().sendBroadcast(mediaScanIntent);
                } else {
                    String externalMediaStorage = String.valueOf(Environment.getExternalStorageDirectory());
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + externalMediaStorage)));

                }

                // Recorded only on success; the catch block returns before this line.
                path = FilePath + fileTitle.replace("/", "_") + "_" + videoId + "." + fileExtension;
            } catch (Exception e) {
                e.printStackTrace();
                // A half-written file would pass for a saved video, so it is removed.
                if (unfinished != null) {
                    unfinished.delete();
                }
                // Returning the exception text instead of null is how onPostExecute tells a failed
                // download apart.
                return e.toString();
            }

            return null;
        }



        @Override
        public void onProgressUpdate(String... progress) {
            // Runs on the UI thread. Many 1024-byte chunks map to the same percentage, e.g. about
            // 102 chunks per percent for a 10 MiB file, so only changed values reach the views.
            try {
                String current = progress[0];
                if (!current.equals(old)) {
                    old = current;

                    Log.e("download", progress[0] + "%");

                    setDownloading(true);
                    setProgressValue(Integer.parseInt(progress[0]));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public void onPostExecute(String error) {
            // Runs after every task that was not cancelled. The result is null after a download
            // that completed, and the error after one that failed.
            if (error != null) {
                // A failed download hides the progress panel without calling setDownloading, so
                // the file is not marked as saved and no share starts.
                download_progress.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Download failed.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Success path: marks the video as saved and runs the action chosen by checkDownload.
            setDownloading(false);
        }
    }

    /**
     * If an ad is loaded, it is shown, and checkPermission runs once the ad is dismissed or fails;
     * after a dismissal, the next ad starts loading. With no loaded ad, checkPermission runs at
     * once and an ad is loaded for the next call.
     */
    public void FbInterstitial() {
        if (FBinterstitialAd != null && FBinterstitialAd.isAdLoaded()) {
            FBinterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    checkPermission();
                    FBinterstitialAd = new InterstitialAd(getContext(), getString(R.string.fb_full_id));
                    FBinterstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    checkPermission();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            FBinterstitialAd.show();
        } else {
            checkPermission();
            FBinterstitialAd = new InterstitialAd(getContext(), getString(R.string.fb_full_id));
            FBinterstitialAd.loadAd();
        }

    }


    /**
     * Shows a dialog that only its buttons can close. Download runs checkPermission, shows the
     * shared fullscreen ad and dismisses the dialog; rate opens the store page; not now just
     * dismisses it.
     */
    public void downloadDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.life_long_app_download_dialog);

        TextView no = dialog.findViewById(R.id.not_now);
        Button btn_download = dialog.findViewById(R.id.btn_download);
        Button rate_us = dialog.findViewById(R.id.btn_rateus);
        rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp(getActivity(), getActivity().getPackageName());
            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission();
                if (MainActivity.adsClass != null) {
                    MainActivity.adsClass.showFacebookFullscreenAds();
                } else {
                    MainActivity.adsClass = new AdsClass(getActivity());
                    MainActivity.adsClass.showFacebookFullscreenAds();
                }
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the store page for packageName in the Play Store app. The flags start it in a new task
     * and keep it out of the back stack.
     */
    public static void rateApp(Activity activity, String packageName) {
        // Opens the app's store page in the Play Store app
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        rateIntent.setPackage("com.android.vending");
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        activity.startActivity(rateIntent);
    }
}
