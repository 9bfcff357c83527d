/*
 * No-op TaskListener whose callbacks can be overridden one at a time.
 */
package com.gartetor.task;

public class DefaultTaskListener implements TaskListener {

    @Override
    public void onPreExecute() {
        
    }

    public void onUpdateProgress(Object progress) {

    }

    public void onUpdateProgress(Object ... progress) {

    }

    @Override
    public void onPostExecute(Object result) {

    }

}
