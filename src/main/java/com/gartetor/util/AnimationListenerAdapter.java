package com.gartetor.util;

/** An animation listener whose methods do nothing (the name the calendar uses for {@link AnimationListenerImpl}). */
public class AnimationListenerAdapter extends AnimationListenerImpl {
}
