package com.peltadex.android.horizoncalllibrary.task;

/**
 * The parameter type of the app's tasks (VoicemailPlayer is executed with none).
 */
public class TaskParams {
}
