/*
 * Holds a user's point summary and their tasks, indexed two ways: by id string and by integer
 * type. parseJson rebuilds both indexes from a task_list array, skipping entries whose type
 * UserTaskInfo.isSupported rejects. addTask keeps both indexes in step for tasks added later.
 * appendToJson writes the point info and every task into one JSON object, while the Parcel pair
 * carries only the base fields.
 */
package com.baidu.androidstore.user.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户任务列表
 *
 */
public class UserTaskList extends BaseInfo {
    private UserPointInfo pointInfo;
    private HashMap<String, UserTaskInfo> tasksByName;
    /**
     * Keyed by task type; two tasks with the same type leave only the later one here, though both
     * stay in tasksByName if their ids differ.
     */
    private SparseArray<UserTaskInfo> tasksById;

    public UserTaskList() {
        pointInfo = new UserPointInfo();
        tasksByName = new HashMap<String, UserTaskInfo>();
        tasksById = new SparseArray<UserTaskInfo>();
    }

    public UserTaskList(Parcel in) {
        // Leaves pointInfo and both maps null, in step with writeToParcel, which writes only the
        // base fields.
        super(in);
    }

    public UserTaskList(String userName) {
        super(userName);
        pointInfo = new UserPointInfo(userName);
        tasksByName = new HashMap<String, UserTaskInfo>();
        tasksById = new SparseArray<UserTaskInfo>();
    }

    /**
     * The argument is a task type, not a position; returns null when none is stored.
     */
    public UserTaskInfo getTaskById(int type) {
        return tasksById.get(type);
    }

    public UserTaskInfo addTask(UserTaskInfo task) {
        if (task == null) return null;

        // Returns the task last stored under this id, or null. The type index is overwritten
        // separately, so a replaced task whose type changed stays under its old type.
        final UserTaskInfo oldValue = tasksByName.put(task.getId(), task);
        tasksById.put(task.getType(), task);
        return oldValue;
    }

    public UserTaskInfo getTaskByName(String taskId) {
        return tasksByName.get(taskId);
    }

    /**
     * Ignores null and other BaseInfo types; on a match it shares the other list's objects, so
     * later changes through either show in both.
     */
    public void copyFrom(BaseInfo baseInfo) {
        if (baseInfo == null) return;
        if (baseInfo instanceof UserTaskList) {
            final UserTaskList other = (UserTaskList) baseInfo;
            this.pointInfo = other.pointInfo;
            this.tasksByName = other.tasksByName;
            this.tasksById = other.tasksById;
        }
    }

    public void setPointInfo(UserPointInfo pointInfo) {
        this.pointInfo = pointInfo;
    }

    @Override
    public void appendToJson(JSONObject json) throws JSONException {
        // Point fields go into the same object that receives task_list.
        this.pointInfo.appendToJson(json);

        final JSONArray taskArray = new JSONArray();
        // Tasks come from the id map in HashMap order, so the order of the original task_list is
        // not kept.
        for (UserTaskInfo task : tasksByName.values()) {
            final JSONObject taskJson = new JSONObject();
            task.appendToJson(taskJson);
            taskArray.put(taskJson);
        }
        json.put("task_list", taskArray);
    }

    /**
     * 解析用户任务
     */
    public void parseJson(JSONObject json) throws JSONException {
        // Point info is read from the same top-level object as task_list.
        this.pointInfo = new UserPointInfo(name);
        this.pointInfo.parseFromJson(json);

        // task_list is required; a missing key throws after pointInfo has already been replaced.
        final JSONArray taskArray = json.getJSONArray("task_list");
        final int taskCount = taskArray.length();

        // Fresh maps, so tasks from an earlier parse do not linger; a later entry with the same id
        // or type replaces an earlier one.
        this.tasksByName = new HashMap<String, UserTaskInfo>();
        this.tasksById = new SparseArray<UserTaskInfo>();
        for (int i = 0; i < taskCount; i++) {
            JSONObject taskJson = taskArray.getJSONObject(i);
            // isSupported throws if an entry lacks type, which aborts the whole parse partway
            // through.
            if (UserTaskInfo.isSupported(taskJson)) {
                final UserTaskInfo task = new UserTaskInfo(name);
                task.parseJson(taskJson);
                tasksByName.put(task.getId(), task);
                tasksById.put(task.getType(), task);
            }
        }
    }

    public static final Parcelable.Creator<UserTaskList> CREATOR =
            new Parcelable.Creator<UserTaskList>() {
                @Override
                public UserTaskList createFromParcel(Parcel in) {
                    return new UserTaskList(in);
                }

                @Override
                public UserTaskList[] newArray(int size) {
                    return new UserTaskList[size];
                }
            };


    public UserPointInfo getPointInfo() {
        return pointInfo;
    }

    public HashMap<String, UserTaskInfo> getTasksByName() {
        return tasksByName;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("boundbduss:").append(getName()).append(super.toString());
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // TODO:序列化自己
    }
}
