/*
 * Singleton holding named TaskQueues in a Vector, kept in the order they were first created. Each
 * public method finds the queue by name with getTaskQueue and forwards the call to it. addTask,
 * getRunningTask and getTaskIndex create and register an empty queue when the name is unknown. The
 * contain, get and drop methods return false, null, 0 or do nothing instead. Methods that change
 * queues synchronize on the manager; dropTaskQueue and reset also lock the Vector. The manager is
 * itself a TaskQueue, and reset clears its own tasks as well as every named queue.
 */
package com.pelneren.task;

import java.util.Vector;

public class TaskManager extends TaskQueue{
    static String TAG = TaskManager.class.getSimpleName();
    static TaskManager instance;
    /**
     * Named queues, oldest first; lookups scan from the front.
     */
    Vector<TaskQueue> orderedQueues = new Vector<TaskQueue>();
    /**
     * The instance is created on the first call.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }
    
    private TaskManager(){
        super(null,false);
    }
    
    /**
     * A null queue name or task is ignored. An unknown name gets a new queue appended, and index
     * handling belongs to TaskQueue.addTaskAtIndex.
     */
    public void addTask(String queueName,Task task, int index){
        synchronized (this) {
            if(queueName == null || task == null){
                return;
            }
            
            TaskQueue queue = getTaskQueue(queueName);
            if(queue == null){
                queue = new TaskQueue(queueName);
                orderedQueues.add(queue);
            }
            queue.addTaskAtIndex(task, index);
        }
    }
    
    public void addTask(String queueName,Task task){
        synchronized (this) {
            if(queueName == null || task == null){
                return;
            }
            
            TaskQueue queue = getTaskQueue(queueName);
            if(queue == null){
                queue = new TaskQueue(queueName);
                orderedQueues.add(queue);
            }
            queue.addTask(task);
        }
    }
    
    /**
     * Asking about an unknown name leaves an empty queue registered under it.
     */
    public Task getRunningTask(String name){
        TaskQueue queue = getTaskQueue(name);
        if(queue == null){
            queue = new TaskQueue(name);
            orderedQueues.add(queue);
        }
        return queue.getRunningTask();
    }
    
    /**
     * Like getRunningTask, an unknown name registers an empty queue first.
     */
    public int getTaskIndex(String name,Task task){
        TaskQueue queue = getTaskQueue(name);
        if(queue == null){
            queue = new TaskQueue(name);
            orderedQueues.add(queue);
        }
        return queue.getTaskIndex(task);
    }
    
    /**
     * Returns false when the source queue name is null or unknown; looking up the destination
     * queue is left to TaskQueue.moveTask.
     */
    public boolean moveTask(String fromQueue,String toQueue,String id,int index){
        synchronized (this) {
            if(fromQueue == null){
                return false;
            }
            TaskQueue from = getTaskQueue(fromQueue);
            if(from == null){
                return false;
            }
            return from.moveTask(toQueue, id, index);
        }
    }
    
    public void dropTask(String name,Task task){
        synchronized (this) {
            TaskQueue queue = getTaskQueue(name);
            if(queue != null){
                queue.dropTask(task);
            }
        }
    }
    
    public void dropTask(String queueName,String key, String subKey){
        synchronized (this) {
            TaskQueue queue = getTaskQueue(queueName);
            if(queue != null){
                queue.dropTask(key, subKey);
            }
        }
    }
    
    /**
     * Locks the manager and then the Vector, the same order reset uses.
     */
    public void dropTaskQueue(String queueName){
        synchronized (this) {
            if(queueName == null){
                return;
            }
            synchronized (orderedQueues) {
                TaskQueue queue = getTaskQueue(queueName);
                if(queue == null){
                    return;
                }
                queue.reset();
                // The queue is unregistered only if reset left it with no tasks; otherwise it
                // stays in the list.
                if(queue.tasks.size() == 0){
                    orderedQueues.remove(queue);
                }
            }
        }
    }
    
    @Override
    public void reset(){
        synchronized (this) {
            super.reset();
            if(orderedQueues.size() == 0){
                return;
            }
            synchronized (orderedQueues) {  
                for(int i = 0;i < orderedQueues.size();i++){
                    TaskQueue task = orderedQueues.elementAt(i);
                    if(task != null){
                        task.reset();
                    }
                }
                orderedQueues.removeAllElements();
            }
        }
    }
    
    public boolean contain(String queueName,Task task){
        TaskQueue queue = getTaskQueue(queueName);
        if(queue == null){
            return false;
        }
        return queue.contain(task);
    }
    
    public boolean contain(String queueName,String key,String id){
        TaskQueue queue = getTaskQueue(queueName);
        if(queue == null){
            return false;
        }
        return queue.contain(key, id);
    }
    
    /**
     * taskName is the queue name; returns null when no queue has that name.
     */
    public Task getTask(String taskName, String key, String subKey) {
        TaskQueue queue = getTaskQueue(taskName);
        if(queue == null){
            return null;
        }
        return queue.getTask(key, subKey);
    }
    
    /**
     * An unknown queue counts as 0 tasks.
     */
    public int getTaskNum(String taskName){
        TaskQueue queue = getTaskQueue(taskName);
        if(queue == null){
            return 0;
        }
        return queue.getTaskNum();
    }
    
    /**
     * Linear scan that skips null entries and returns the first name match, e.g. with queues "a"
     * and "b", asking for "b" matches on the second check; a null name returns null.
     */
    public TaskQueue getTaskQueue(String queueName){
        if(queueName == null){
            return null;
        }
        for(TaskQueue queue : orderedQueues){
            if(queue != null){
                if(queueName.equals(queue.getName())){
                    return queue;
                }
            }
        }
        return null;
    }
}
