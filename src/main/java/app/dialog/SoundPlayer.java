/*
 * Plays music and sound effects through Android's MediaPlayer, using three lazily built shared
 * instances. getDefault creates no player up front but starts a worker HandlerThread. Its playUrl
 * stores the URL and queues a message, and the worker creates the player if needed, resets it and
 * prepares it asynchronously; stop and releaseAsync are queued the same way. getMusic and
 * getEffect create the player at once and have no worker, so they use the direct file and
 * raw-resource methods, which prepare the existing player on the caller's thread. onPrepared
 * starts playback, and onCompletion can restart the same source while looping is set and the state
 * is neither paused nor stopped.
 */
package app.dialog;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.box.BaseApplication;

import java.io.IOException;
import java.util.Timer;

public class SoundPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Bound to the main looper; release removes all of its pending callbacks and messages.
     */
    private Handler mainHandler;
    /**
     * Runs on handlerThread and exists only for instances built with useMedia false; playUrl and
     * the queued stop and release depend on it.
     */
    private Handler workerHandler;

    /**
     * A single monitor guards the creation of all three shared instances.
     */
    private static final byte[] lock = new byte[0];
    private static SoundPlayer defaultInstance;
    /**
     * Music and effect are separate MediaPlayer-backed instances, so each keeps its own player and
     * state.
     */
    private static SoundPlayer musicInstance;
    private static SoundPlayer effectInstance;
    /**
     * Set by playUrl before queueing and read on the worker thread; onCompletion replays it.
     */
    private String url;
    /**
     * Null after release or after a queued stop; only the worker paths recreate it through
     * ensurePlayer.
     */
    public MediaPlayer player;
    //0   未初始化
    //1   已初始化
    //3   正在播放中
    //4   重新开始播放 start
    //5   停止播放pause，可以play
    //6   停止播放stop
    public int state = 0;

    /**
     * Notified first in every onCompletion call when it is set.
     */
    private PlaybackListener completionListener;
    /**
     * Closed and cleared by release; prepareFileDescriptor does nothing while it is null.
     */
    private AssetFileDescriptor fileDescriptor;
    private Timer timer = new Timer();

    /**
     * Message codes for workerHandler; each one maps to a single worker method in
     * initWorkerHandler.
     */
    private static final int MSG_PLAY_URL = 101;
    private static final int MSG_STOP_PLAY = 102;
    private static final int MSG_RELEASE_PLAY = 103;
    private static final int MSG_PLAY_FILE = 105;

    /**
     * Worker thread named playHandlerThread; its looper backs workerHandler.
     */
    private HandlerThread handlerThread;

    public interface PlaybackListener {
        void onPlaybackCompleted();
    }

    /**
     * With useMedia true, builds a music-stream MediaPlayer that reports buffering, prepared and
     * completion to this object; with false, builds the handlers instead and leaves the player
     * null. state becomes 1 even when creating the player failed, because the inner catch does not
     * rethrow.
     */
    public SoundPlayer(boolean useMedia) {
        try {
            if (useMedia) {
                try {
                    player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnBufferingUpdateListener(this);
                    player.setOnPreparedListener(this);
                    player.setOnCompletionListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mainHandler = new Handler(Looper.getMainLooper());
                ensureHandlerThread();
                initWorkerHandler();
            }
            state = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static SoundPlayer getDefault() {
        if (defaultInstance == null) {
            synchronized (lock) {
                if (defaultInstance == null) {
                    defaultInstance = new SoundPlayer(false);
                }
            }
        }
        return defaultInstance;
    }

    public static SoundPlayer getMusic() {
        if (musicInstance == null) {
            synchronized (lock) {
                if (musicInstance == null) {
                    musicInstance = new SoundPlayer(true);
                }
            }
        }
        return musicInstance;
    }

    public static SoundPlayer getEffect() {
        if (effectInstance == null) {
            synchronized (lock) {
                if (effectInstance == null) {
                    effectInstance = new SoundPlayer(true);
                }
            }
        }
        return effectInstance;
    }


    /**
     * handlerThread must already be started, since the handler takes that thread's looper; queued
     * messages then run one at a time on that thread.
     */
    private void initWorkerHandler() {

        if (workerHandler == null) {
            workerHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_PLAY_FILE:
                            playFileDescriptorWorker();
                            break;
                        case MSG_RELEASE_PLAY:
                            release();
                            break;
                        case MSG_STOP_PLAY:
                            stopPlayer();
                            break;
                        case MSG_PLAY_URL:
                            playUrlWorker();
                            break;

                    }
                }
            };
        }
    }

    /**
     * Prepares from the fileDescriptor field, not from an argument.
     */
    private void playFileDescriptorWorker() {
        ensurePlayer();
        prepareFileDescriptor();
    }

    /**
     * Stops, releases and sets state 0 only when a player exists; any exception in that block is
     * ignored, and player is set to null either way.
     */
    public void release() {
        if (player != null) {
            try {
                player.stop();
                player.release();
                state = 0;

                if (fileDescriptor != null) {
                    fileDescriptor.close();
                    fileDescriptor = null;
                }
            } catch (Exception e) {
            }
        }

        player = null;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The prepared and completion listeners are detached before stopping, so a pending prepare
     * cannot start the player and a completion cannot trigger the looping restart. An
     * IllegalStateException from stop in a state that forbids it is ignored, so release still
     * runs.
     */
    private void stopPlayer() {

        if (player != null) {
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);

            try {
                player.stop();
            } catch (IllegalStateException e) {

            }
            player.release();

        }
        player = null;

    }

    /**
     * Creates the player if a stop or release dropped it, then loads the stored url.
     */
    private void playUrlWorker() {
        ensurePlayer();
        prepareUrl(url);
    }

    /**
     * reset returns the player to the idle state, the only one in which setDataSource is accepted;
     * prepareAsync then leads to onPrepared, which starts playback.
     */
    private void prepareUrl(String path) {
        try {
            player.stop();
            player.reset();
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareFileDescriptor() {
        try {
            Logger.debug("mediaPlayer", "playFileMusic:" + (fileDescriptor == null));
            if (fileDescriptor == null) {
                return;
            }
            player.stop();
            player.reset();
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensurePlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
    }

    private void ensureHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("playHandlerThread");
            handlerThread.start();
        }
    }


    /**
     * Resumes a player that is already prepared, such as after pause; state becomes 4 even when
     * there is no player.
     */
    public void play() {
        try {
            Logger.debug("mediaPlayer", "play");

            state = 4;

            if (player == null) {
                return;
            }
            player.start();
        } catch (Exception e) {

        }

    }

    /**
     * Loading happens on the worker, off the caller's thread; on instances without a workerHandler
     * the send throws and the catch swallows it.
     */
    public void playUrl(String url) {

        try {
            Logger.debug("mediaPlayer", "playUrl");
            looping = true;

            if (TextUtils.isEmpty(url) || !NetworkUtils.isNetworkAvailable(BaseApplication.getContext())) {
                return;
            }
            this.url = url;
            workerHandler.sendEmptyMessageDelayed(MSG_PLAY_URL, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs an existing player, which getMusic and getEffect create up front; a null player ends
     * in the catch.
     */
    public void playFile(AssetFileDescriptor fileDescriptor, boolean looping) {
        try {

            Logger.debug("mediaPlayer", "playUrl file");
            if (fileDescriptor == null) {
                return;
            }
            this.looping = looping;
            player.reset();
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            player.prepareAsync();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as playFile, only with different log text; the looping flag comes from the
     * caller.
     */
    public void playFileLooping(AssetFileDescriptor fileDescriptor, boolean looping) {
        try {

            Logger.debug("mediaPlayer", "playUrl file isLooper " + looping);
            if (fileDescriptor == null) {
                return;
            }
            this.looping = looping;
            player.reset();
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            player.prepareAsync();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * state becomes 5 only when there is a player, and that value keeps onCompletion from
     * restarting playback.
     */
    public void pause() {
        Logger.debug("mediaPlayer", "playUrl pause");
        try {

            if (player == null) {
                return;
            }
            state = 5;
            player.pause();
        } catch (Exception e) {

        }
    }

    /**
     * state 6 is set first. With a worker, the player is stopped and released on that thread, and
     * a later playUrl builds a new one; without a worker, the same player is only stopped and must
     * be prepared again before play.
     */
    public void stop() {
        try {

            Logger.debug("mediaPlayer", "playUrl stop");
            state = 6;

            if (workerHandler != null) {
                workerHandler.sendEmptyMessage(MSG_STOP_PLAY);
            } else if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only instances with a worker handler queue the release; on the others the call does nothing.
     */
    public void releaseAsync() {
        Logger.debug("mediaPlayer", "playUrl release");
        try {
            if (workerHandler != null) {
                workerHandler.sendEmptyMessage(MSG_RELEASE_PLAY);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {

            mp.start();
            state = 3;
        } catch (Exception e) {

        }
        Log.d("mediaPlayer", "onPrepared");
    }

    /**
     * Defaults to true; playFile with false clears it for one-shot sounds, and playUrl sets it
     * again.
     */
    private boolean looping = true;
    /**
     * Saved by playRawResourceLooping so onCompletion can replay the same raw resource; a resId of
     * 0 or less means none is saved.
     */
    private int resId;
    private Context context;

    /**
     * The completion listener is notified on every completion, looping or not. Playback then
     * restarts only when looping is set and the state is neither paused (5) nor stopped (6).
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("mediaPlayer", "onCompletion:" + state + "isLooper=" + looping);
        if (completionListener != null) {

            completionListener.onPlaybackCompleted();

        }

        try {

            if (state != 5 && state != 6) {
                if (player != null && looping) {
                    // playUrl sets looping back to true. It queues nothing when the url is empty
                    // or there is no network.
                    playUrl(url);
                    // A saved raw resource is replayed in addition to the url, so one completion
                    // can restart both sources.
                    if (context != null && resId > 0) {
                        playRawResourceLooping(context, resId);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("mediaPlayer", percent + " buffer");
    }

    /**
     * Opens the raw resource as a descriptor and plays it once; closing it right after playFile is
     * allowed because MediaPlayer does not need the descriptor kept open once setDataSource
     * returns.
     */
    public void playRawResource(Context context, int resId) {
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(resId);

            try {
                playFile(file, false);
                file.close();
            } catch (IOException e) {

            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Unlike playRawResource, it first remembers context and resId, which is what lets
     * onCompletion replay the sound.
     */
    public void playRawResourceLooping(Context context, int resId) {
        try {
            this.context = context;
            this.resId = resId;
            AssetFileDescriptor file = context.getResources().openRawResourceFd(resId);
            try {
                playFileLooping(file, true);
                file.close();
            } catch (IOException e) {
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
