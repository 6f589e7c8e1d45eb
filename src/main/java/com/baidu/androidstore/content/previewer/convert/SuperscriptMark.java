package com.baidu.androidstore.content.previewer.convert;

/**
 * Has no fields or methods; it carries no state or behavior.
 */
class SuperscriptMark {}
