package velridor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskScheduler {

	private static List<TaskInfo> taskList;
	private static TaskScheduler instance;

	/**
	 * タスクマネージャクラス のオブジェクトを取得する。
	 *
	 * @return TaskScheduler クラス
	 */
	public static TaskScheduler getInstance() {
		// The list is created with the first instance, so addTask always has a list once
		// getInstance has run. The motion thread walks it while a reload adds the new theme's tasks.
		if (instance == null) {
			instance = new TaskScheduler();
			taskList = new CopyOnWriteArrayList<>();
		}
		return instance;
	}

	void addTask(TaskInfo task) {
		taskList.add(task);
	}

	void run(boolean isImageEnabled, boolean isSoundEnabled, boolean isDialogEnabled) {
		if (taskList == null || taskList.isEmpty()) {
			return;
		}

		// Tasks update in the order they were added.
		for (TaskInfo task : taskList) {
			task.update(isImageEnabled, isSoundEnabled, isDialogEnabled);
		}
	}

	void reset() {
		taskList = new CopyOnWriteArrayList<>();
	}
}
