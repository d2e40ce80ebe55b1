/*
 * Declares the settings store operations: lookups by group, by code or of all rows, a blocking
 * bulk replace, and a delete, where the asynchronous ones end in a d_2 parameter.
 */
package app.db;

import app.stop.Category;
import app.stop.SettingCode;

import f5.i_2;

import j5.d_2;

import transit.model.Setting;

import java.util.List;

public interface SettingDao {

    Object findSettingsByGroup(Category group, d_2<? super List<Setting>> $completion);

    void replaceSettings(List<Setting> settings);

    Object findSetting(SettingCode findCode, d_2<? super Setting> $completion);

    Object findAllSettings(d_2<? super List<Setting>> $completion);

    Object deleteSetting(Setting setting, d_2<? super i_2> $completion);

}
