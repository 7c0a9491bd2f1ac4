package cn.valdario.phone.sipAPI;

import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the device awake while SIP work is queued: SipServiceExecutor takes one partial wake lock
 * for each task it posts and gives it back when the task has run.
 */
public class SipWakeLock {
    private static final String TAG = "SipWakeLock";
    private final PowerManager powerManager;
    private final Map<Object, PowerManager.WakeLock> locks = new HashMap<>();

    public SipWakeLock(PowerManager powerManager) {
        this.powerManager = powerManager;
    }

    public synchronized void acquire(Object task) {
        if (powerManager == null || locks.containsKey(task)) {
            return;
        }
        PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":task");
        lock.setReferenceCounted(false);
        lock.acquire();
        locks.put(task, lock);
    }

    public synchronized void release(Object task) {
        PowerManager.WakeLock lock = locks.remove(task);
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
