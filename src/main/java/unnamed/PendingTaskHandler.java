/*
 * A Runnable that also accepts a list of id strings and can clear its pending state.
 */
package unnamed;

import java.util.List;

public interface PendingTaskHandler extends Runnable {
	void handleIds(List<String> ids);

	void clearPending();
}
