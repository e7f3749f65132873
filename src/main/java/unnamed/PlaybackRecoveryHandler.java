/*
 * Turns player callbacks into updates on a shared PlaybackController and drives recovery around
 * them. The listener-style callbacks only forward state, playing, size, track, tag and
 * discontinuity changes to the controller's optional listeners. Three AtomicReference slots hold
 * the buffering coroutine, the stall monitor and the startup watchdog, and state changes, errors
 * and the first rendered frame cancel or relaunch them. Player errors are mapped to a
 * RecoveryAction that seeks back to the live default position, reports a fatal message, or
 * schedules a retry whose back-off grows with an attempt count kept per URL under lock.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import com.example.teamplayer.R;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class PlaybackRecoveryHandler implements PlayerHost {
   public final Context context;
   public final CoroutineScope scope;
   public final PlaybackController playerState;
   public final AtomicReference startJob;
   /**
    * Buffering coroutine slot: state 2 relaunches it only when the slot is empty or its job has
    * finished, while ended, other non-ready states and every player error cancel it.
    */
   public final AtomicReference bufferingJob;
   /**
    * Stall monitor slot, filled by startStallMonitor on ready and on the first frame; ended, other
    * non-ready states and errors cancel it.
    */
   public final AtomicReference watchdogJob;
   /**
    * Startup watchdog slot, filled by startStartupWatchdog and cancelled by the first frame, by
    * ended and by any player error.
    */
   public final AtomicReference recoveryJob;
   /**
    * Guards lastRetryUrl and retryCount.
    */
   public final Object lock;
   public String lastRetryUrl;
   /**
    * Attempts for lastRetryUrl; zeroed on ready and whenever scheduleRecovery sees a different
    * URL, so the back-off is counted per stream.
    */
   public int retryCount;

   public PlaybackRecoveryHandler(Context context, CoroutineScope scope, PlaybackController playerState) {
      this.context = context;
      this.scope = scope;
      this.playerState = playerState;
      this.startJob = new AtomicReference<>(null);
      this.bufferingJob = new AtomicReference<>(null);
      this.watchdogJob = new AtomicReference<>(null);
      this.recoveryJob = new AtomicReference<>(null);
      this.lock = new Object();
   }

   /** The controller under the name the stall monitor (PlaybackStallMonitor) reads it by. */
   public final PlaybackController getPlaybackController() {
      return this.playerState;
   }

   @Override
   public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
      this.reportPlayState((Integer)null);
   }

   @Override
   public final void onPlayStateChanged(boolean playing) {
      this.reportPlayState((Integer)null);
   }

   @Override
   public final void onPlaybackStateChanged(int state) {
      this.reportPlayState(state);
      // Media3 states: 2 buffering, 3 ready, 4 ended; anything else, such as idle, only stops the
      // buffering and stall jobs at the end.
      if (state != 2) {
         if (state == 3) {
            // Ready clears both retry counters, this handler's per-URL one and the controller's
            // count and window start, so a later failure here starts again at the 10 s back-off.
            synchronized(this.lock) {
               this.retryCount = 0;
            }

            this.playerState.cancelJobs();
            PlaybackController controller = this.playerState;
            controller.retryCount = 0;
            controller.retryWindowStartMs = 0L;
            Function1 errorListener = controller.onPlaybackError;
            if (errorListener != null) {
               // Every ready transition sends an empty message to the error listener, then calls
               // the ready listener.
               errorListener.invoke("");
            }

            Function0 readyListener = controller.getOnReady();
            if (readyListener != null) {
               readyListener.invoke();
            }

            this.startStallMonitor();
            return;
         }

         AtomicReference bufferingJob = this.bufferingJob;
         if (state == 4) {
            Job bufferJob = (Job)bufferingJob.get();
            if (bufferJob != null) {
               bufferJob.cancel(null);
            }

            Job watchdogJob = (Job)this.watchdogJob.get();
            if (watchdogJob != null) {
               watchdogJob.cancel(null);
            }

            Job recoveryJob = (Job)this.recoveryJob.get();
            if (recoveryJob != null) {
               recoveryJob.cancel(null);
            }

            // An end listener, when set, takes over entirely; without one the controller runs its
            // recovery strategy with the endedOnLive reason.
            Function0 tokenProvider = this.playerState.onPlaybackEnded;
            if (tokenProvider != null) {
               tokenProvider.invoke();
               return;
            }

            this.playerState.runRecoveryStrategy(WatchdogReasons.endedOnLive);
            return;
         }

         Job bufferJob = (Job)bufferingJob.get();
         if (bufferJob != null) {
            bufferJob.cancel(null);
         }

         Job watchdogJob = (Job)this.watchdogJob.get();
         if (watchdogJob != null) {
            watchdogJob.cancel(null);
         }
      } else {
         Function0 bufferingListener = this.playerState.getOnBuffering();
         if (bufferingListener != null) {
            bufferingListener.invoke();
         }

         Job job = (Job)this.bufferingJob.get();
         // The buffering listener fires on every buffering callback, but a new coroutine is
         // launched only when the slot is empty or its job is no longer active, so repeated
         // callbacks don't start a second one.
         if (job == null || !job.isActive()) {
            this.bufferingJob.set(CoroutineLauncher.launch(this.scope, null, new BufferingCoroutine(this, null), 3));
         }
      }
   }

   /**
    * Sends playWhenReady and a state to the play-state listener; null means read the state from the
    * player. Does nothing without a player or handler.
    */
   public final void reportPlayState(Integer state) {
      PlaybackController controller = this.playerState;
      ExoPlayer player = controller.player;
      if (player != null) {
         Function2 stateHandler = controller.playStateListener;
         if (stateHandler != null) {
            stateHandler.invoke(player.getPlayWhenReady(), state != null ? state.intValue() : player.getPlaybackState());
         }
      }
   }

   @Override
   public final void onPlayerErrorChanged(PlaybackException error) {
   }

   @Override
   public final void onIsPlayingChanged(boolean isPlaying) {
      Function0 playingListener = this.playerState.getOnIsPlayingChanged();
      if (playingListener != null) {
         playingListener.invoke();
      }
   }

   @Override
   public final void onVideoSizeChanged(VideoSize videoSize) {
      Function2 sizeListener = this.playerState.getOnVideoSizeChanged();
      if (sizeListener != null) {
         sizeListener.invoke(videoSize.width, videoSize.height);
      }
   }

   @Override
   public final void onTracksChanged(Tracks tracks) {
      Function0 tracksListener = this.playerState.getOnTracksChanged();
      if (tracksListener != null) {
         tracksListener.invoke();
      }
   }

   @Override
   public final void onPlayerError(PlaybackException error) {
      // ScheduleRetry is the default; the last branch schedules a retry only when the classifier
      // returns this same value.
      RecoveryAction decision = RecoveryAction.ScheduleRetry;
      // Every error first stops the buffering, stall and startup watchdog jobs before deciding
      // what to do.
      Job bufferJob = (Job)this.bufferingJob.get();
      if (bufferJob != null) {
         bufferJob.cancel(null);
      }

      Job watchdogJob = (Job)this.watchdogJob.get();
      if (watchdogJob != null) {
         watchdogJob.cancel(null);
      }

      Job recoveryJob = (Job)this.recoveryJob.get();
      if (recoveryJob != null) {
         recoveryJob.cancel(null);
      }

      int errorCode = error.errorCode;
      boolean behindLiveWindow = false;
      // 1002 is Media3's ERROR_CODE_BEHIND_LIVE_WINDOW; the abort filter can veto recovery for it
      // by accepting "behind_live_window".
      if (errorCode == 1002) {
         Function1 blockedUrlFilter = this.playerState.shouldAbortRecovery;
         if (blockedUrlFilter != null && (Boolean)blockedUrlFilter.invoke("behind_live_window")) {
            behindLiveWindow = true;
         }

         boolean archiveRecoverRequested = this.playerState.isArchivePlayback;
         if (errorCode == 1002) {
            // Inside this branch the code is always 1002, so the result is Abort on a veto,
            // ArchiveRecover for archive playback, otherwise SeekToLiveDefault.
            if (!behindLiveWindow) {
               if (archiveRecoverRequested) {
                  decision = RecoveryAction.ArchiveRecover;
               } else {
                  decision = RecoveryAction.SeekToLiveDefault;
               }
            } else {
               decision = RecoveryAction.Abort;
            }
         } else if (4001 <= errorCode && errorCode < 4003 || 3001 <= errorCode && errorCode < 3005) {
            decision = RecoveryAction.FatalStreamUnavailable;
         } else if (!behindLiveWindow) {
            if (archiveRecoverRequested) {
               decision = RecoveryAction.ArchiveRecover;
            }
         } else {
            decision = RecoveryAction.Abort;
         }

         // Only SeekToLiveDefault acts here, and only with a player: it seeks the current window
         // to its default position (C.TIME_UNSET) and prepares again; Abort, ArchiveRecover or no
         // player end the handling with nothing done.
         if (decision == RecoveryAction.SeekToLiveDefault) {
            ExoPlayer player = this.playerState.player;
            if (player != null) {
               player.seekTo(player.getCurrentWindowIndex(), -9223372036854775807L);
               player.prepare();
               return;
            }
         }
      } else if (errorCode == 4001 && this.playerState.firstFrameRendered && !this.playerState.isArchivePlayback) {
         Function1 blockedUrlFilter = this.playerState.shouldAbortRecovery;
         if (blockedUrlFilter == null || !(Boolean)blockedUrlFilter.invoke("recoverable_decoder_error_" + error.errorCode)) {
            this.scheduleRecovery(new RetryReasonReference(1, WatchdogReasons.INSTANCE, WatchdogReasons.class, "decoderRetry", "decoderRetry(I)Lcom/example/teamplayer/player/PlaybackRecoveryReason;", 0, 0, 1));
            return;
         }
      } else if (MathUtils.classify(error.errorCode, false, this.playerState.isArchivePlayback) == RecoveryAction.FatalStreamUnavailable) {
         String message = this.context.getString(R.string.player_error);
         this.playerState.getFatalErrors().tryEmit(message);
         Function1 exceptionListener = this.playerState.onErrorMessage;
         if (exceptionListener != null) {
            exceptionListener.invoke(message);
         }

         Function1 errorListener = this.playerState.onPlaybackError;
         if (errorListener != null) {
            errorListener.invoke(message);
            return;
         }
      } else {
         // Any other error is classified again with the filter's verdict on "player_error_<code>";
         // only a ScheduleRetry result schedules a retry, using the RetryReasons factory.
         int code = error.errorCode;
         Function1 blockedUrlFilter = this.playerState.shouldAbortRecovery;
         boolean blocked = blockedUrlFilter != null && (Boolean)blockedUrlFilter.invoke("player_error_" + error.errorCode) ? true : behindLiveWindow;
         if (MathUtils.classify(code, blocked, this.playerState.isArchivePlayback) == decision) {
            this.scheduleRecovery(new RetryReasonReference(1, RetryReasons.INSTANCE, RetryReasons.class, "retryReason", "retryReason(I)Lcom/example/teamplayer/player/PlaybackRecoveryReason;", 0, 0, 2));
            return;
         }
      }
   }

   /**
    * Counts this attempt for the current URL under lock and picks the back-off delay. It then
    * calls get, in this order, on ScheduleTask kind 0 (when the attempt is at least 1), on
    * ScheduleTask kind 1 and on a DelayedRecoveryTask carrying the delay, URL and attempt.
    */
   public final void scheduleRecovery(Observer retryFactory) {
      String mediaUrl = this.playerState.currentPlaybackUrl;
      ScheduleTask recoveryTask = new ScheduleTask(this, 0);
      ScheduleTask retryTask = new ScheduleTask(this, 1);
      RetryRecovery retryRecovery = new RetryRecovery(this, retryFactory);
      int attempt;
      synchronized(this.lock) {
         // The attempt counter restarts whenever the media URL changes
         if (!Objects.equals(mediaUrl, this.lastRetryUrl)) {
            this.retryCount = 0;
            this.lastRetryUrl = mediaUrl;
         }

         // The read and the increment happen under the same lock as the URL check, so concurrent
         // failures get distinct attempt numbers.
         attempt = this.retryCount + 1;
         this.retryCount = attempt;
      }

      int step;
      // Clamps to at least 1 so the delay table starts at its first step.
      if (attempt < 1) {
         step = 1;
      } else {
         step = attempt;
      }

      // Back-off grows with the attempt number and stays at five minutes from the fifth on
      long delayMillis = step != 1 ? step != 2 ? step != 3 ? step != 4 ? 300000L : 60000L : 30000L : 20000L : 10000L;
      ArrayList<Object> tasks = ListBuilders.newBuilder();
      if (attempt >= 1) {
         tasks.add(recoveryTask);
      }

      tasks.add(retryTask);
      tasks.add(new DelayedRecoveryTask(retryRecovery, delayMillis, mediaUrl, attempt));
      ListIterator iterator = ListBuilders.build(tasks).listIterator(0);
      while (iterator.hasNext()) {
         ((Task)iterator.next()).get();
      }
   }

   /**
    * Cancels any startup watchdog still in recoveryJob before launching and storing a new
    * StartupWatchdog, so repeated calls leave one current job.
    */
   public final void startStartupWatchdog() {
      AtomicReference recoveryJob = this.recoveryJob;
      Job it = (Job)recoveryJob.get();
      if (it != null) {
         it.cancel(null);
      }

      StartupWatchdog watchdog = new StartupWatchdog(5, null, this);
      recoveryJob.set(CoroutineLauncher.launch(this.scope, null, watchdog, 3));
   }

   @Override
   public final void onMediaItemTransition(MediaItem cueMessage, int reason) {
      Function1 mediaItemTagListener = this.playerState.mediaItemTagListener;
      if (mediaItemTagListener != null) {
         MediaItem.LocalConfiguration payload;
         Object tag;
         // A null item, or one without local configuration, gives the listener a null tag.
         if (cueMessage != null && (payload = cueMessage.localConfiguration) != null) {
            tag = payload.tag;
         } else {
            tag = null;
         }

         mediaItemTagListener.invoke(tag);
      }
   }

   @Override
   public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
      PositionListener discontinuityListener = this.playerState.discontinuityListener;
      if (discontinuityListener != null) {
         discontinuityListener.onDiscontinuity(reason, oldPosition.positionMs, newPosition.positionMs);
      }
   }

   @Override
   public final void onSeekStart(SeekEvent event) {
      Cancellable networkSupplier = this.playerState.networkSupplier;
      if (networkSupplier != null) {
         networkSupplier.cancel();
      }

      Cancellable dataSourceSupplier = this.playerState.dataSourceSupplier;
      if (dataSourceSupplier != null) {
         dataSourceSupplier.cancel();
      }
   }

   @Override
   public final void onRenderedFirstFrame() {
      // The first frame ends the startup watchdog and sets firstFrameRendered, which lets later
      // decoder init errors on non-archive playback take the decoder retry path.
      Job job = (Job)this.recoveryJob.get();
      if (job != null) {
         job.cancel(null);
      }

      PlaybackController controller = this.playerState;
      boolean disabledByProbe = true;
      controller.firstFrameRendered = true;
      PlaybackSession session = this.playerState.getCurrentSession();
      if (session != null) {
         SystemClock.elapsedRealtime();
         SessionInfo info = session.info;
         PlaybackKind source = info.source;
         PlaybackReason mode = info.mode;
         Object extra = info.extra;
         Object extraOrNone = extra == null ? "none" : extra;
         Objects.toString(source);
         Objects.toString(mode);
         extraOrNone.toString();
      }

      PlaybackController statsOwner = this.playerState;
      ProbeController frameRateProbe = statsOwner.frameRateProbe;
      DeviceProfile profile = statsOwner.profile;
      // profile is a lateinit field: reading it while unset throws
      // UninitializedPropertyAccessException here, before any probing happens.
      if (profile == null) {
         Intrinsics.throwUninitializedPropertyAccessException("profile");
         throw null;
      }

      frameRateProbe.probe(profile);
      PlaybackController probeOwner = this.playerState;
      ProbeController probeController = probeOwner.frameRateProbe;
      DeviceProfile channel = probeOwner.profile;
      if (channel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("profile");
         throw null;
      }

      // Skipped when the profile disables probing, or in auto mode when the probe state is
      // DISABLED_BY_PROBE; disabledByProbe starts true and is cleared only when the state read
      // under the probe's lock differs.
      autoProbe: {
         if (!channel.probeDisabled) {
            // In auto mode nothing more happens once the probe has disabled the feature
            if (Objects.equals(probeController.mode, "auto")) {
               synchronized(probeController.lock) {
                  if (probeController.status.state != ProbeState.DISABLED_BY_PROBE) {
                     disabledByProbe = false;
                  }
               }

               if (disabledByProbe) {
                  break autoProbe;
               }
            }

            Integer pinnedValue;
            synchronized(probeController.lock) {
               pinnedValue = probeController.status.pinnedValue;
            }

            // Without a pinned value, a positive sampled rate is applied at once; zero or less
            // cancels any earlier job on the probe and stores a newly launched settings-loading
            // coroutine in its place.
            if (pinnedValue == null) {
               float rate = probeController.currentSample().value;
               if (rate > 0.0F) {
                  probeController.apply(channel, rate, 0);
               } else {
                  Job previous = probeController.job.getAndSet(null);
                  if (previous != null) {
                     previous.cancel(null);
                  }

                  probeController.job.set(CoroutineLauncher.launch(probeController.scope, null, new SettingsLoadingCoroutine(probeController, channel, null), 3));
               }
            }
         }
      }

      // Stall monitoring starts only after the probe work, and the first-frame listener runs last.
      this.startStallMonitor();
      Function0 cookieProvider = this.playerState.onFirstFrameReady;
      if (cookieProvider != null) {
         cookieProvider.invoke();
      }
   }

   @Override
   public final void onEvents(Player player, Player.Events events) {
   }

   /**
    * Unlike startStartupWatchdog this never cancels a running job; it launches only when the slot
    * is empty or inactive, so the ready and first-frame callbacks share one monitor.
    */
   public final void startStallMonitor() {
      AtomicReference watchdogJob = this.watchdogJob;
      Job currentJob = (Job)watchdogJob.get();
      if (currentJob != null && currentJob.isActive()) {
         return;
      }

      PlaybackStallMonitor task = new PlaybackStallMonitor(this, null);
      watchdogJob.set(CoroutineLauncher.launch(this.scope, null, task, 3));
   }
}
