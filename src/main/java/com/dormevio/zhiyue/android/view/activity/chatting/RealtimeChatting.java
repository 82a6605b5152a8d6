/*
 * Runs a daemon Timer that asks ChattingMessageManager how many messages userId has had since a
 * fixed time, and hands the count to a receiver. start and stop share the timer field under the
 * object's lock. Each task keeps its own Timer and reports only while that Timer is still the
 * current one, and running is set while a poll is in flight.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls the server for the user's new chat messages, counted from the first start.
 */
public class RealtimeChatting {
	public interface NewMessageReceiver {
		void onNewMessage(int count);
	}

	private final ChattingMessageManager manager;
	private final String userId;
	private long since;
	private Timer timer;
	private volatile boolean running;

	public RealtimeChatting(ChattingMessageManager manager, String userId) {
		this.manager = manager;
		this.userId = userId;
	}

	/** Polls at once and then every periodMs; a new start replaces the running schedule. */
	public synchronized void start(long periodMs, final NewMessageReceiver receiver) {
		stop();
		// since is set on the first start only; later starts keep that time.
		if (since == 0) {
			since = System.currentTimeMillis();
		}
		final Timer t = new Timer("RealtimeChatting", true);
		timer = t;
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				running = true;
				try {
					int count = manager.newMessageCount(userId, since);
					synchronized (RealtimeChatting.this) {
						// an answer that comes after stop() is dropped
						if (timer == t) {
							// The receiver runs on the timer's thread, not the UI thread, while
							// this object's lock is held. A later start() also replaces timer, so
							// a poll from the old schedule is dropped too.
							receiver.onNewMessage(count);
						}
					}
				} catch (IOException e) {
					Log.d("RealtimeChatting", "poll failed: " + e);
				} finally {
					running = false;
				}
			}
		}, 0, periodMs);
	}

	/**
	 * Cancelling lets a poll already running finish, but its count is then dropped by the timer
	 * check in run.
	 */
	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public boolean isRuning() {
		return running;
	}

	public synchronized boolean isScheduled() {
		return timer != null;
	}
}
