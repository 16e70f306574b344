/*
 * Creates, fills and drops scratch tables over a MySQL connection held on the instance, each table
 * named from the user id and the current milliseconds with one BIGINT column `val`. Connection
 * settings come from the setters and must be set before any method that opens a connection.
 * createTable opens the connection with auto-commit off and leaves it open on success; insert and
 * dropTable never open one themselves, so they need a connection opened earlier, as by
 * createTable, while dropTable and dropTableLike close it when done. Each statement is committed
 * explicitly, and create or insert failures close the connection and rethrow as RuntimeException.
 */
package com.prirotor.common.util;

import com.prirotor.bo.req.ReqInfoBO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCUtil {
    Logger logger = LoggerFactory.getLogger(JDBCUtil.class);

    /**
     * Start of every generated table name; it is public and not final, so changing it affects all
     * names built afterwards.
     */
    public static String PREFIX_TABLE_NAME = "tmp_";

    /**
     * Shared by all methods of this instance and replaced on each initJdbcUtil call.
     */
    private Connection connection = null;
    /**
     * Last statement prepared by createTable or dropTable; close releases it after the connection.
     */
    private PreparedStatement ps = null;

    private String url;
    private String user;
    private String pwd;

    /**
     * Loads the MySQL driver class so DriverManager can find it; if the class is missing, the
     * failure is only logged at debug level and construction still succeeds.
     */
    public JDBCUtil(){
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            logger.debug("加载jdbc驱动失败="+e.getLocalizedMessage());
        }
    }



    /**
     * Opens a new connection from url, user and pwd with auto-commit off, so every statement that
     * follows must be committed; on failure it closes and rethrows as RuntimeException.
     */
    public void initJdbcUtil() {
        try {
            connection = DriverManager.getConnection(url, user, pwd);
            connection.setAutoCommit(false);
        } catch (Exception e) {
            logger.debug("初始化jdbc失败=="+e);
            close();
            throw new RuntimeException(e);
        }
    }

    /**
     * The name joins the prefix, the user id and the current milliseconds: user 42 at 1234567 ms
     * gives 'tmp_42_1234567'.
     */
    public  String createTable(ReqInfoBO reqInfoBO){
        String tabName = PREFIX_TABLE_NAME+reqInfoBO.getUserId().longValue()+"_"+System.currentTimeMillis();
        createTable(tabName,"`val` BIGINT(20)");
        return tabName;
    }

    /**
     * An empty name or column definition returns before any connection is opened; both strings go
     * into the SQL text as given, so column must be a complete column definition list.
     */
    public  void createTable(String tabName,String column) {
        if(StringUtils.isEmpty(tabName)){
            return ;
        }
        if(StringUtils.isEmpty(column)){
            return ;
        }
        StringBuilder create = new StringBuilder("create table ").append(tabName).append("(").append(column).append(");");
        initJdbcUtil();
        try {
            ps = connection.prepareStatement(create.toString());
            ps.execute();
            // The connection stays open after success so that a following insert or dropTable can
            // use it.
            connection.commit();
        } catch (SQLException e) {
            logger.debug("创建表"+tabName+"失败:"+e.getLocalizedMessage());
            close();
            throw new RuntimeException(e);
        }

    }

    /**
     * The argument is bound as a LIKE pattern, so any % wildcard must be part of it; all matching
     * tables go into one drop statement, and the connection is closed in finally even when errors
     * are logged and swallowed.
     */
    public  void dropTableLike(String prefixTableName) {
        if(StringUtils.isEmpty(prefixTableName)){
            return ;
        }
        try {
        	initJdbcUtil();
            PreparedStatement ps = connection.prepareStatement("show tables like ?");
            ps.setString(1, prefixTableName);
            ResultSet rs = ps.executeQuery();
            if(rs!=null){
            	// With no rows the builder holds only the 11 characters of 'drop table ', so the
            	// length check below skips the drop; one table 'tmp_1_2' brings it to 19
            	// characters.
            	StringBuilder tabs = new StringBuilder("drop table ");
            	while (rs.next()) {
            		tabs.append(rs.getString(1)).append(",");
            	}
            	// 肯定有时删除
            	if(tabs.length()>14){
                	String tables = tabs.toString();
            		// Removes the trailing comma left by the loop.
            		tables = tables.substring(0, tables.length()-1);
                	ps.execute(tables);
                	connection.commit();
            	}
            }
        } catch (SQLException e) {
        	logger.debug("删除表"+prefixTableName+"失败:"+e.getLocalizedMessage());
        	return ;
        } finally{
            close();
        }

    }


    /**
     * Uses the connection already open on this instance instead of opening one; SQL errors are
     * logged and swallowed, and the connection is closed either way.
     */
    public  void dropTable(String tabName) {
        if(StringUtils.isEmpty(tabName)){
            return ;
        }
        StringBuilder drop = new StringBuilder("drop table ").append(tabName).append(";");
        try {
            ps = connection.prepareStatement(drop.toString());
            ps.execute();
            connection.commit();
        } catch (SQLException e) {
        	logger.debug("删除表"+tabName+"失败:"+e.getLocalizedMessage());
        	return ;
        } finally{
        	close();
		}

    }

    /**
     * Builds one multi-row INSERT with one value group per id, so [5, 7] gives 'INSERT into t
     * VALUES (5),(7)' and the table must have exactly one column; empty ids or an empty name
     * return without touching the database.
     */
    public   void insert(List<Long> ids,String tabName) {
        if(CollectionUtils.isEmpty(ids)||StringUtils.isEmpty(tabName)){
            return ;
        }

        StringBuilder sbs = new StringBuilder("INSERT into ").append(tabName).append(" VALUES ");
        for(int i = 0;i<ids.size();i++){
            // A single id gets its own branch; with two or more ids, only the last group omits the
            // trailing comma.
            if(ids.size()==1){
                sbs.append("(").append(ids.get(i).toString()).append(")");
            }else{
                if(i!=0&&i==ids.size()-1){
                    sbs.append("(").append(ids.get(i).toString()).append(")");
                }else{
                    sbs.append("(").append(ids.get(i).toString()).append("),");
                }
            }
        }
        try {
            // Relies on a connection left open by an earlier createTable and does not close it on
            // success.
            PreparedStatement ps = connection.prepareStatement(sbs.toString());
            ps.execute();
            connection.commit();
        } catch (SQLException e) {
            logger.debug("插入表"+tabName+"失败:"+e.getLocalizedMessage());
	    close();
	    throw new RuntimeException(e);
        }
    }

    /**
     * Closes the connection and then the last prepared statement; a failure in either is printed
     * and does not stop the other close.
     */
    private  void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ps != null) {
            try {
                ps.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
