/*
 * Holds tasks in a Vector and decides which of them runs. In ordered mode, addTask inserts a task
 * before the first task of lower priority and pauses a running lower-priority task so the new one
 * can start. In unordered mode, every task added through addTask is executed at once. Tasks added
 * through addTask or addTaskAtIndex get the queue as their listener, so onTaskFinish and
 * onTaskPause remove them and, in ordered mode, start the task that moved into the freed slot when
 * no task is running. Tasks are identified by tag plus subTag, and changes lock the queue before
 * the vector.
 */
package com.pelneren.task;

import android.util.Log;

import com.pelneren.util.MyLogger;

import java.util.Vector;

class TaskQueue implements TaskListener {
	static String TAG = "TaskQueue";
	/**
	 * When isOrdered, this is kept in descending priority order; a task leaves it when it
	 * finishes, is dropped, or pauses without being kept.
	 */
	Vector<Task> tasks = new Vector<Task>();
	/**
	 * Defaults to true; only the two-argument constructor can set it to false.
	 */
	boolean isOrdered = true;
	String name;

	TaskQueue(String name, boolean isOrdered) {
		this(name);
		this.isOrdered = isOrdered;
	}

	TaskQueue(String name) {
		this();
		this.name = name;
	}

	TaskQueue() {
	}

	/**
	 * append the task, <br>
	 * if the adding task exists in queue, do nothing; <br>
	 * if the running task has a lower priority, pause it;<br>
	 * 
	 * @param task
	 */
	public void addTask(final Task task) {
		synchronized (this) {
			// Duplicates are matched by tag and subTag, not by identity, so a second task with the
			// same pair is ignored.
			if (task == null || contain(task)) {
				return;
			}
			if (!isOrdered) {// 可并发
				task.setTaskListener(this);
				tasks.add(task);
				task.execute();
			} else {// 有序
				int index = 0;
				int priority = task.getPriority();
				int size = tasks.size();
				// Set to true when the queue is empty or when a running lower-priority task was
				// paused for the new one.
				boolean run = false;
				if (size == 0) {
					run = true;
				} else {
					int lastIndex = 0;
					for (int i = 0; i < size; i++) {
						final Task path = tasks.get(i);
						if (path != null) {
							lastIndex = i;
							// Example: priorities [5,3,1] and a new task of priority 4 stop here
							// at i=1, so the new task is inserted at 1, giving [5,4,3,1].
							if (path.getPriority() < priority) {
								// 新的task的权重高，插入到第一个权重比他低的任务前面
								index = i;
								MyLogger.logD(TAG, "find the first lower task at = " + index);
								// The scan starts at index because every task before it has a
								// priority at least as high as the new one.
								for (int j = index; j < tasks.size(); j++) {// 为了暂停优先级比当前下载的任务还要低的
									Task t = tasks.get(j);
									if (t != null) {
										// 状态1为运行中
										if (t.getPriority() < priority && t.getStatus() == 1) {
											t.pause(true);
											MyLogger.logD(TAG, "pause the lower priority task = " + t.getTag() + " : " + t.getSubTag());
											run = true; // 暂停了比当前任务权重还低的任务，run为true开始执行当前任务
											break;
										}
									}
								}
								break;
							}
							/**
							 * 问题： 当任务只有bottom 1个任务时start另外一个新任务. 那这个新任务就会被插入到bottom后面. 因为index
							 * = lastIndex + 1
							 * 
							 */
							if (i == size - 1) {
								// Reached only when no lower-priority task exists, so the new task
								// goes after the last task checked; for example [5,3] with a new
								// priority of 3 gives index 2, which keeps equal priorities in
								// arrival order.
								index = lastIndex + 1;
							}
						}
					}
				}
				task.setTaskListener(this);
				synchronized (tasks) {
					tasks.add(index, task);
				}
				// Otherwise the new task waits until onTaskFinish or onTaskPause frees the slot
				// before it.
				if (tasks.size() == 1 || run) {
					task.execute();
				}
				Log.d(TAG, "task size added = " + tasks.size());
				Log.d(TAG, "task added = " + index + " " + task.getSubTag());
			}
		}
	}

	protected void addTaskAtIndex(Task mTask, int index) {
		synchronized (this) {
			if (mTask == null) {
				MyLogger.logI(TAG, "addTaskAtIndex task == null return");
				return;
			}
			if (contain(mTask)) {
				MyLogger.logI(TAG, "addTaskAtIndex task is exist  return ");
				return;
			}
			MyLogger.logI(TAG, "addTaskAtIndex task index = " + index);
			// The index is clamped to the range 0..size; for example, 10 with three tasks becomes
			// 3, and -5 becomes 0.
			if (index > tasks.size()) {
				index = tasks.size();
			} else if (index <= -1) {
				index = 0;
			}
			final int curIndex = index;
			synchronized (tasks) {
				tasks.add(curIndex, mTask);
				mTask.setTaskListener(this);
			}
			// Unlike addTask, this ignores priority and starts the task only when no queued task
			// is running.
			if (getRunningTask() == null) { // 如果当前没有任务执行，执行刚添加进来的
				mTask.execute();
			}
		}
	}

	/**
	 * @param tag
	 * @param subTag
	 * @param index
	 * @return false 如果操作出错
	 */
	protected boolean moveTask(String tag, String subTag, int index) {
		boolean result = true;
		synchronized (this) {
			Task mTask = getTask(tag, subTag);
			if (mTask == null) {
				MyLogger.logE(TAG, "error moveTask task is not in queue");
				result = false;
			} else {
				int mTaskIndex = tasks.indexOf(mTask);
				if (mTaskIndex == index)
					return result;
				synchronized (tasks) {
					MyLogger.logD(TAG, "moveTask index=" + index);
					// The task is removed first, so the clamp is measured against the shorter
					// list; moving to any index past the end puts the task last.
					tasks.remove(mTask); // 删除该应用，方便添加到指定的集合
					// 越界处理
					if (index > tasks.size()) {
						index = tasks.size();
					} else if (index < 0) {
						index = 0;
					}
					tasks.add(index, mTask);
				}
				if (getRunningTask() == null) { // 如果当前没有任务执行，执行刚添加进来的
					mTask.execute();
				}
			}
		}
		return result;
	}

	public boolean contain(Task task) {
		return task == null ? false : contain(task.getTag(), task.getSubTag());
	}

	public boolean contain(String tag, String subTag) {
		return getTask(tag, subTag) != null;
	}

	public Task getTask(String tag, String subTag) {
		// A null tag or subTag never matches, so contain returns false for it.
		if (tag == null || subTag == null)
			return null;
		for (int i = 0; i < tasks.size(); i++) {
			Task t = tasks.get(i);
			if (t != null) {
				String tagT = t.getTag();
				String subTagT = t.getSubTag();
				if (tagT != null && tag.equals(tagT)) {
					if (subTag.equals(subTagT))
						return t;
				}
			}
		}
		return null;
	}

	public void dropTask(Task task) {
		synchronized (this) {
			if (contain(task)) {
				// A task whose canStop is false is neither destroyed nor removed.
				if (task.canStop) {
					task.destroy();
					tasks.removeElement(task);
				}
			}
		}
	}

	public void dropTask(String tag, String subTag) {
		synchronized (this) {
			if (tag != null) {
				dropTask(getTask(tag, subTag));
			}
		}
	}

	public void reset() {
		synchronized (this) {
			synchronized (tasks) {
				// Tasks with canStop false survive the reset in their original relative order, and
				// every other task is destroyed.
				Vector<Task> vectorTask = new Vector<Task>();// 存储不能取消的任务
				for (int i = 0; i < tasks.size(); i++) {
					Task task = tasks.elementAt(i);
					if (task != null) {
						if (task.canStop) {
							task.destroy();
						} else {
							vectorTask.add(task);
						}
					}
				}
				tasks.removeAllElements();
				// 如果有不能删除的任务，恢复进来
				if (vectorTask.size() > 0) {
					tasks.addAll(vectorTask);
					MyLogger.logD(TAG, "Have task can't remove...size=" + tasks.size());
				}
			}
		}
	}

	@Override
	public void onTaskFinish(Task task, Object obj) {
		synchronized (this) {
			if (task != null) {
				int index = -1;
				synchronized (tasks) {
					index = tasks.indexOf(task);
					// A task already removed, for example by dropTask, is ignored here.
					if (index < 0)
						return;
					tasks.remove(index);
					Log.d(TAG, name + "task size left after removed = " + tasks.size());
				}
				// After the removal, the task that followed the finished one shifts into index;
				// for example, finishing A in [A,B,C] makes B the candidate when nothing is
				// running.
				if (isOrdered && tasks.size() > 0) {
					if (index <= tasks.size() - 1) {
						if (getRunningTask() == null) {
							Task next = tasks.get(index);
							if (next != null) {
								next.execute();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @param task
	 * @param pause
	 *            true 时（有序队列）任务留在队列中，执行其后的任务；否则从队列中移除
	 */
	@Override
	public void onTaskPause(Task task, boolean pause) {
		synchronized (this) {
			if (task != null) {
				int index = -1;
				synchronized (tasks) {
					index = tasks.indexOf(task);
					// An ordered task that is paused stays at its position, so it can resume
					// later.
					if (isOrdered && pause) {// 已经在pause中从外部处理了
						// 排序这里不需要处理
					} else {
						if (index < 0)
							return;
						tasks.remove(index);
						Log.d(TAG, name + " task size left after removed = " + tasks.size());

					}
				}
				if (isOrdered && tasks.size() > 0) {
					if (index <= tasks.size() - 1) {
						if (getRunningTask() == null) {
							if (pause) {
								// The paused task still occupies index, so the next candidate is
								// the task after it; for example, pausing A in [A,B] executes B.
								index++;
							}
							if (index < tasks.size() && index >= 0) {
								Task next = tasks.get(index);
								if (next != null) {
									next.execute();
								}
							}
						}
					}
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	protected int getTaskNum() {
		return tasks != null ? tasks.size() : 0;
	}

	/**
	 * Returns the first task with status 1, or null; callers treat null as meaning the queue is
	 * idle.
	 */
	protected Task getRunningTask() {
		Task task = null;
		for (int i = 0; i < tasks.size(); i++) {
			task = tasks.elementAt(i);
			// 状态1为运行中
			if (task != null && task.getStatus() == 1) {
				MyLogger.logD(TAG, "running task index=" + i);
				return task;
			}
		}
		return null;
	}

	protected int getTaskIndex(Task task) {
		return tasks.indexOf(task);
	}

	public boolean isOrdered() {
		return isOrdered;
	}
}
