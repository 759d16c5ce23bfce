/*
 * Keeps two millisecond counters in static fields. Each counter is advanced by its own
 * single-thread scheduler that adds one every millisecond, starting from a chosen value. Callers
 * read msTimer0 or msTimer1 to measure elapsed time.
 */
package com.quabetia.vpad;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DiagTimer {
    public static long msTimer0;
    public static long msTimer1;

    private static ScheduledExecutorService service = null;
    private static ScheduledExecutorService service0 = null;
    private static ScheduledExecutorService service1 = null;


    public static void timerStartAll(long time)
    {
        timer0Start(time);
        timer1Start(time);
    }
    /**
     * 延时函数 -retrun: void
     */
    public static void delay(long ms) {
        // An interrupt is printed and ends the wait early, and the thread's interrupt status is
        // left cleared.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public static void timer0Start(long time) {
        msTimer0 = time;
        // The old scheduler is shut down first so that only one task keeps incrementing msTimer0.
        // Example: timer0Start(100) resets the counter to 100, and it then climbs by about one per
        // millisecond.
        if (service0 != null)
            service0.shutdown();
        service0 = Executors.newSingleThreadScheduledExecutor();
        Runnable command = new Runnable() {
            @Override
            public void run() {
               msTimer0 ++;
           }
        };
        service0.scheduleAtFixedRate(command, 0, 1, TimeUnit.MILLISECONDS); // 每1ms执行一次
    }

    public static void timer1Start(long time) {
        msTimer1 = time;
        if (service1 != null)
            service1.shutdown();
        service1 = Executors.newSingleThreadScheduledExecutor();
        Runnable command = new Runnable() {
            @Override
            public void run() {
               msTimer1 ++;
           }
        };
        service1.scheduleAtFixedRate(command, 0, 1, TimeUnit.MILLISECONDS); // 每1ms执行一次
    }
    /**
     * Both timers must have been started before this call, since only the start methods create the
     * schedulers.
     */
    public static void timerShutdownAll() {
        service0.shutdown();
        service1.shutdown();
    }
    public static void timer0Shutdown() {
        service0.shutdown();
    }
    public static void timer1Shutdown() {
        service1.shutdown();
    }
}
