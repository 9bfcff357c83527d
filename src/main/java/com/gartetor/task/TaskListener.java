/*
 * Callbacks a task makes when it starts, reports progress and finishes.
 */
package com.gartetor.task;

public interface TaskListener {

    public void onPreExecute();

    public void onUpdateProgress(Object progress);

    public void onPostExecute(Object result);
    
}
