/*
 * Reports that the user-info DAO needs no type converters; AppDatabase_Impl reads this list.
 */
package cn.pelmeno.lib.db.dao;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserInfoDao_Impl implements UserInfoDao {
  public static List<Class<?>> getTypeConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
