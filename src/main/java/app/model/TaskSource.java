/*
 * Declares a refreshable load and an id lookup, both returning AsyncResult.
 */
package app.model;

import app.async.AsyncResult;

public interface TaskSource {
    AsyncResult load(boolean refresh);

    AsyncResult getId();
}
