/*
 * Base for Callable tasks that carry an array of input parameters.
 */
package com.baidu.androidstore.utils;

import java.util.concurrent.Callable;

abstract class BaseTask<Params, Result> implements Callable<Result> {

	Params[] params;
}
