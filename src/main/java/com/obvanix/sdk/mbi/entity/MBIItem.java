/*
 * Carries item and game-coin details, with ids and names as strings and counts as ints that start
 * at 0. As with the account entity, getInstance hands out one shared object, which
 * MBILogManager.init stores in its deprecated mItem field.
 */
package com.obvanix.sdk.mbi.entity;

/**
 * 道具实体
 *
 */
public class MBIItem {

    /**
     * itemId
     */
    private String itemId = null;
    /**
     * itemName
     */
    private String itemName = null;
    /**
     * itemCount
     */
    private int itemCount = 0;
    /**
     * gameCoinId
     */
    private String gameCoinId = null;
    /**
     * gameCoinName
     */
    private String gameCoinName = null;
    /**
     * gameCoinCount
     */
    private int gameCoinCount = 0;

    /**
     * There is a single shared instance, so each setter overwrites the value every other holder
     * sees; data for a new item replaces the old values instead of adding to them.
     */
    private static MBIItem instance;

    private MBIItem() {

    }

    /**
     * The first call creates the object, and later calls return the same one.
     */
    public static MBIItem getInstance() {
        if (instance == null) {
            instance = new MBIItem();
        }
        return instance;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * The count is stored as given, with no check, so zero or negative values pass through.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getGameCoinId() {
        return gameCoinId;
    }

    public void setGameCoinId(String gameCoinId) {
        this.gameCoinId = gameCoinId;
    }

    public String getGameCoinName() {
        return gameCoinName;
    }

    public void setGameCoinName(String gameCoinName) {
        this.gameCoinName = gameCoinName;
    }

    public int getGameCoinCount() {
        return gameCoinCount;
    }

    public void setGameCoinCount(int gameCoinCount) {
        this.gameCoinCount = gameCoinCount;
    }

}
