/*
 * A single process-wide instance holds a listener list sorted by priority and one worker thread.
 * submit queues a task, and the worker runs tasks in submission order and sets each task's
 * response. It then calls every listener in a copy of the list. An exception from execute is
 * logged and ends that task's handling, while an exception from one listener is logged and the
 * other listeners still run.
 */
package com.jalrinia.android.infrastructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs tasks one after another on a background thread and hands each finished task to the
 * listeners, highest priority first. A task that throws is logged and not handed on.
 */
public final class TaskExecutor {
    private static Logger log = LoggerFactory.getLogger(TaskExecutor.class);
    private static TaskExecutor instance;

    private final List<EventListener> listeners = new ArrayList<>();
    /**
     * With one thread, tasks never overlap and a slow task delays all those queued after it; as a
     * daemon, it does not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "nextuser-tasks");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void addListener(EventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            // The list is sorted in descending order on every add, and Collections.sort is stable.
            // For example, priorities 5, MAX_VALUE and 5 added in that order are called as
            // MAX_VALUE, then the first 5, then the second 5.
            Collections.sort(listeners, new Comparator<EventListener>() {
                @Override
                public int compare(EventListener a, EventListener b) {
                    return Integer.compare(b.getPriority(), a.getPriority());
                }
            });
        }
    }

    public void submit(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.response = task.execute();
                } catch (Exception e) {
                    log.error("Task " + task.getTaskType() + " failed", e);
                    return;
                }
                List<EventListener> current;
                synchronized (listeners) {
                    // Copied under the lock and then called with no lock held, so a listener may
                    // add listeners without blocking; those are first called for the next task.
                    current = new ArrayList<>(listeners);
                }
                for (EventListener listener : current) {
                    try {
                        listener.onEvent(task);
                    } catch (Exception e) {
                        log.error("Listener failed on " + task.getTaskType(), e);
                    }
                }
            }
        });
    }
}
