/*
 * Typed accessors for a Parse FeedBack object: the project it concerns, whether it came from a
 * simulation, a score, chosen comments, start and target names, and free text.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

/**
 * FeedBack
 */
@ParseClassName("FeedBack")
public class FeedBack extends ParseObject {
  /// values
  public static final String PROJECT = "project";
  public static final String IS_SIMULATION = "isSimulation";
  public static final String SCORE = "score";
  public static final String COMMENTS = "comments";
  public static final String START_NAME = "startName";
  public static final String TARGET_NAME = "targetName";
  public static final String CONTENT = "content";

  public ParseObject getProject() { return getParseObject(PROJECT); }

  /**
   * Returns false both when the flag is false and when it was never set.
   */
  public boolean isSimulation() { return getBoolean(IS_SIMULATION); }

  /**
   * The score is read as a string, and getString returns null if the stored value is a number
   * instead.
   */
  public String getScore() { return getString(SCORE); }

  public List<String> getComments() { return getList(COMMENTS); }

  public String getStartName() {
    return getString(START_NAME);
  }

  public String getTargetName() { return getString(TARGET_NAME); }

  public String getContent() { return getString(CONTENT); }
}
