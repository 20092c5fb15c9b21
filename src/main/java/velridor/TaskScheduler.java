package velridor;

import java.util.ArrayList;
import java.util.List;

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
		// getInstance has run.
		if (instance == null) {
			instance = new TaskScheduler();
			taskList = new ArrayList<>();
		}
		return instance;
	}

	void addTask(TaskInfo task) {
		taskList.add(task);
	}

	void run(boolean isImageEnabled, boolean isSoundEnabled, boolean isDialogEnabled) {
		if (taskList == null || taskList.isEmpty() == true) {
			return;
		}

		// Tasks update in the order they were added.
		for (TaskInfo task : taskList) {
			task.update(isImageEnabled, isSoundEnabled, isDialogEnabled);
		}
	}

	void reset() {
		taskList = new ArrayList<>();
	}
}
