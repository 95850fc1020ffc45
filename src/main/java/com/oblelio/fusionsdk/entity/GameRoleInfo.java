package com.oblelio.fusionsdk.entity;

/**
 * 游戏角色信息
 */
public class GameRoleInfo {
}
