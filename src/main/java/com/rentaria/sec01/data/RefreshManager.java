/*
 * Tracks the single refresh task that may be running and relays its progress to registered
 * listeners. execute wraps the task in a TaskListener that records maximum and current progress
 * and clears the task on completion; each of these triggers onUpdateRefreshState. onDataSetChanged
 * is sent only when fireDataSetChanged is called.
 */
package com.rentaria.sec01.data;

import java.util.ArrayList;

public class RefreshManager {
    public interface Task
    {
        void executeTask(TaskListener listener);
    }
    public interface TaskListener
    {
        void onCompleted(Task task);
        void onProgressMax(int max);
        void onProgress(int progress);
    }
    public interface Listener {
        void onUpdateRefreshState();
        void onDataSetChanged();
    }

    private Task currentTask;

    private int progressMax;
    private int progressValue;

    private ArrayList<Listener> listeners = new ArrayList<>();

    static RefreshManager instance;
    /**
     * Created on first call and shared afterwards.
     */
    public static RefreshManager getInstance() {
        if (instance == null)
            instance = new RefreshManager();
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isUpdating() {
        return currentTask != null;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void execute(Task task) {
        // Callers must not start a task while isUpdating is true; the task is recorded before
        // executeTask so progress reported during that call already sees a refresh in progress.
        assert(currentTask==null);
        currentTask = task;
        task.executeTask(new TaskListener() {
            @Override
            public void onCompleted(Task task) {
                currentTask = null;
                fireUpdateRefreshState();
            }
            @Override
            public void onProgressMax(int max) {
                progressMax = max;
                fireUpdateRefreshState();
            }
            @Override
            public void onProgress(int progress) {
                progressValue = progress;
                fireUpdateRefreshState();
            }
        });
        // Notifies after starting, so listeners learn of the new task even if it reported nothing
        // during executeTask.
        fireUpdateRefreshState();
    }

    private void fireUpdateRefreshState() {
        for (Listener listener : listeners) {
            listener.onUpdateRefreshState();
        }
    }

    public void fireDataSetChanged() {
        for (Listener listener : listeners) {
            listener.onDataSetChanged();
        }
    }
}
