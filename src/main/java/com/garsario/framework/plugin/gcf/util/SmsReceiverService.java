/*
 * Keeps the device awake while incoming SMS intents move from a static entry point to a service
 * that parses them on a background thread. beginStartingService acquires a shared partial wake
 * lock and starts the service. onStart queues each intent with its start id on SmsHandler.
 * finishStartingService stops the service for that id and releases the lock. The static lock
 * object serializes begin and finish.
 */
package com.garsario.framework.plugin.gcf.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import com.garsario.framework.core.MidletLauncher;

public class SmsReceiverService extends Service {
	private SmsHandler handler;
	private Looper looper;
	private int resultCode;
	/**
	 * Created once and shared across instances. It is not reference counted, so one release frees
	 * it however many acquires came before.
	 */
	private static PowerManager.WakeLock wakeLock;
	private static final Object lock = new Object();
	private Context context;

	public static void finishStartingService(Service service, int startId) {
		synchronized (lock) {
			Log.v("SMSRecv", "SMSReceiverService: finishStartingService()");
			// stopSelfResult returns true only for the most recent start id, so the lock stays
			// held while later starts are still queued.
			if (service.stopSelfResult(startId) && wakeLock != null) {
				wakeLock.release();
			}

		}
	}

	public static void beginStartingService(Context context, Intent intent) {
		synchronized (lock) {
			Log.v("SMSRecv", "SMSReceiverService: beginStartingService()");
			if (wakeLock == null) {
				PowerManager powerManager = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SMSRecv");
				wakeLock.setReferenceCounted(false);
			}

			wakeLock.acquire();
			// Both the host callback and the midlet must exist; otherwise the lock is released and
			// the process exits.
			if (MidletLauncher.getInstance().getHostCallback() != null && MidletLauncher.getInstance().getMidlet() != null) {
				context.startService(intent);
			} else {
				// The launcher is not running: drop the wake lock and end the process
				wakeLock.release();
				System.exit(0);
				Process.killProcess(Process.myPid());
			}

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		HandlerThread thread = new HandlerThread("SMSRecv", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		context = this.getApplicationContext();
		this.looper = thread.getLooper();
		handler = new SmsHandler(this,this.looper);
	}

	@Override
	public void onDestroy() {
		Log.v("SMSRecv", "SMSReceiverService: onDestroy()");
		// Quitting ends the HandlerThread started in onCreate; messages still queued are not
		// handled.
		looper.quit();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		Log.v("SMSRecv", "SMSReceiverService: onStart()");
		// A null intent gives 0.
		this.resultCode = intent == null ? 0 : intent.getIntExtra("result", 0);

		Message message = this.handler.obtainMessage();
		message.arg1 = startId;
		message.obj = intent;
		this.handler.sendMessage(message);
	}

}
