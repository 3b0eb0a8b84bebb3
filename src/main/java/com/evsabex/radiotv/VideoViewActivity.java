/*
 * Plays one video from the play_link extra in a VideoView with standard media controls, optionally
 * showing a logo image first. onCreate sets the URI and listeners; the view starts playing once
 * prepared, and the activity closes when playback completes or reports an error. When a logo URL
 * is given, a background thread downloads it, shows it for logo_delay seconds, then hides it and
 * calls playVideo on the UI thread. Without a logo, the image view is hidden and only the prepared
 * listener starts playback. getDataSource can copy a network stream into a temporary file, and
 * ImageOperations with fetch downloads the logo.
 */
package com.evsabex.radiotv;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.velvatix.app.ATXLog;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.app.Tost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class VideoViewActivity extends Activity {
    Thread splashTread;
    private VideoView mVideoView;
    private String link;
    Runnable r;
    private String image_link = "";
    /**
     * Seconds the logo stays visible; set only when logo_delay is all digits, otherwise 0.
     */
    private int delay_time = 0;
    ImageView iv;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.video);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        Bundle incoming = this.getIntent().getExtras();
        if (incoming != null) {
            if (incoming.containsKey("play_link")) {
                link = incoming.getString("play_link");
            }
            // The pattern accepts only digits, so negative or decimal values leave the delay at 0;
            // "3" gives a 3000 ms pause.
            if (incoming.containsKey("logo_delay") && incoming.getString("logo_delay").trim()
                                                                                      .matches("[0-9]+")) {
                delay_time = Integer.parseInt(incoming.getString("logo_delay").trim());
            }
            if (incoming.containsKey("logo")) {
                image_link = incoming.getString("logo");
            }
        }
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        MediaController mc = new MediaController(this);
        mc.setAnchorView(mVideoView);
        mc.setMediaPlayer(mVideoView);
        mVideoView.setMediaController(mc);

        Uri video = Uri.parse(link);
        mVideoView.setVideoURI(video);

        mVideoView.setMediaController(mc);
        mVideoView.requestFocus();
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

        // Playback begins as soon as the stream is prepared, which also hides the spinner, whether
        // or not the logo is still showing.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                return false;
            }
        });
        // Downloads the logo off the UI thread, shows it, sleeps for the delay, then hides it and
        // calls playVideo. If the download yields no drawable, it goes straight to playVideo.
        Thread tread = new Thread() {
            @Override
            public void run() {
                final Drawable img = ImageOperations(image_link);

                try {
                    if (img != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) findViewById(R.id.image_view))
                                        .setVisibility(View.VISIBLE);
                                ((ImageView) findViewById(R.id.image_view)).setImageDrawable(img);
                            }
                        });

                        // delay_time is in seconds, so 5 becomes a 5000 ms sleep.
                        Thread.sleep(delay_time * 1000);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) findViewById(R.id.image_view))
                                        .setVisibility(View.GONE);
                                playVideo();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playVideo();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        // The thread starts only for a non-empty logo link; otherwise the image view is hidden at
        // once.
        if (!image_link.equals("")) {
            tread.start();
        } else {
            ((ImageView) findViewById(R.id.image_view)).setVisibility(View.GONE);
        }
    }

    /**
     * Starts the VideoView and gives it focus. An empty link shows a message instead, and any
     * exception stops playback and is logged.
     */
    private void playVideo() {
        try {
            if (link == null || link.length() == 0) {
                Tost.tost("File URL/path is empty");
            } else {
                if (mVideoView != null) {
                    mVideoView.start();
                    mVideoView.requestFocus();
                } else {
                    mVideoView.setVideoPath(getDataSource(link));
                    mVideoView.start();
                    mVideoView.requestFocus();
                }
            }
        } catch (Exception e) {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
            ATXLog.addError(e.toString());
        }
    }

    /**
     * Returns a non-network path unchanged. For an http or https URL, it copies the whole stream
     * into a temp file in 128-byte chunks and returns that file's path. Copying stops at the first
     * read returning 0 or -1, and the file is marked for deletion when the VM exits.
     */
    private String getDataSource(String path) throws IOException {
        if (!URLUtil.isNetworkUrl(path)) {
            return path;
        } else {
            URL url = new URL(path);
            URLConnection cn = url.openConnection();
            cn.connect();
            InputStream stream = cn.getInputStream();
            if (stream == null) {
                throw new RuntimeException("stream is null");
            }
            File temp = File.createTempFile("mediaplayertmp", "dat");
            temp.deleteOnExit();
            String tempPath = temp.getAbsolutePath();
            FileOutputStream out = new FileOutputStream(temp);
            byte buf[] = new byte[128];
            do {
                int numread = stream.read(buf);
                if (numread <= 0) {
                    break;
                }
                out.write(buf, 0, numread);
            } while (true);
            try {
                stream.close();
            } catch (IOException ex) {
                ATXLog.addError(ex.toString());

            }

            return tempPath;
        }
    }

    /**
     * Downloads the URL's content as a stream and decodes it into a Drawable. It returns null on a
     * malformed URL, an I/O error, or data that does not decode.
     */
    private Drawable ImageOperations(String url) {
        InputStream is;
        Drawable d = null;
        try {
            is = (InputStream) this.fetch(url);
            d = Drawable.createFromStream(is, "img_src");
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * URL.getContent returns the object built by the response's content handler, which the caller
     * casts to an InputStream.
     */
    private Object fetch(String address) throws MalformedURLException, IOException {
        URL url = new URL(address);
        return url.getContent();
    }
}
