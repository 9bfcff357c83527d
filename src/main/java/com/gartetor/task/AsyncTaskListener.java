package com.gartetor.task;

/** The name the wenhuatong tasks give their {@link TaskListener}. */
public interface AsyncTaskListener extends TaskListener {
}
