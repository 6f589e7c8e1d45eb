/*
 * Parses a task card holding a task id, a description, a title from "name" and an integer task
 * type, after the base check passes.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class TaskCard extends CardItem {

    public String taskId;
    public String desc;
    public int taskType;

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        if (!super.isParsable(context, jsonObject)) return false;
        taskId = jsonObject.getStringValue("taskid");
        desc = jsonObject.getStringValue("desc");
        title = jsonObject.getStringValue("name");
        taskType = jsonObject.getIntValue("tasktype");
        return true;
    }
}
