package com.mk.game.model;

/**
 * Model 基类，由 BaseViewModel 按子类的类型参数创建
 */
public abstract class BaseModel {
}
