/*
 * Gives Room access to users and their workspace and workgroup links, written as an abstract class
 * so that concrete methods can combine the abstract ones. The two refresh methods delete a user's
 * current links and then insert the new list in one transaction. If the insert fails, the old set
 * is kept.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserWorkgroupsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserWorkspacesEntity;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class UserDao {


 @Insert(onConflict = OnConflictStrategy.REPLACE)
 public abstract void insertUser(UserEntity userEntity);

 @Transaction
 @Insert(onConflict = OnConflictStrategy.REPLACE)
 public abstract void insertUserWorkspaces(List<UserWorkspacesEntity> userWorkspacesEntityList);

 @Query("DELETE FROM user_workspace WHERE userId = :userId")
 public abstract void deleteUserWorkspaces(int userId);

 @Query("DELETE FROM user_workgroups WHERE userId = :userId")
 public abstract void deleteUserWorksgroups(int userId);

 @Transaction
 @Insert(onConflict = OnConflictStrategy.REPLACE)
 public abstract void insertUserWorkgroups(List<UserWorkgroupsEntity> userWorkgroupsEntityList);

 @Transaction
 @Query("SELECT * FROM users WHERE userName = :userName")
 public abstract LiveData<UserEntity> getUserData(String userName);

  /**
   * The delete must come first. Inserting first and then deleting by userId would also remove any
   * new rows that carry this userId.
   */
  @Transaction
  public void refreshUserWorkspaces(int userId, List<UserWorkspacesEntity> userWorkspacesEntityList){
   deleteUserWorkspaces(userId);
   insertUserWorkspaces(userWorkspacesEntityList);
  }

  @Transaction
  public void refreshUserWorkgroups(int userId, List<UserWorkgroupsEntity> userWorkgroupsEntityList){
   deleteUserWorksgroups(userId);
   insertUserWorkgroups(userWorkgroupsEntityList);
  }

  /**
   * A user in several selected workgroups linked to the task appears once per match in the join;
   * for example, workgroups 3 and 5 give two rows. GROUP BY users.userId collapses them into one.
   */
  @Transaction
  @Query("SELECT * FROM users JOIN user_workgroups ON users.userId = user_workgroups.userId " +
          "JOIN tasks_workgroups ON tasks_workgroups.workgroupId = user_workgroups.workgroupId " +
          "WHERE tasks_workgroups.taskId = :taskId AND user_workgroups.workgroupId IN (:selectedUserGroups) GROUP BY users.userId " +
          "ORDER BY users.fullName ASC")
  public abstract List<UserEntity> getTaskWorkgroupUsers(ArrayList<Integer> selectedUserGroups, int taskId);

}
