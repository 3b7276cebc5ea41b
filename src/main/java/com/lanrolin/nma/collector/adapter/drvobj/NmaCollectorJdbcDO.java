/*
 * Runs SQL queries, updates and stored procedures through a DbOptBase built in the constructor,
 * and returns the results as strings. Errors do not propagate: queries and procedures return ""
 * when the call throws. No session is managed here, so openSession always returns true and
 * closeSession always returns 0.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import com.lanrolin.asig.database.DbOptBase;

import java.util.Hashtable;

public class NmaCollectorJdbcDO implements NmaCollectorBaseDO
{


    private DbOptBase dbOpt = null;



    /**
     * With dataType "poolName", sid is used as the pool name and the other arguments are ignored;
     * any other value passes all six to DbOptBase. A null dataType throws here.
     */
    public NmaCollectorJdbcDO(String ip,String port,String sid,String user,String pass,String dataType)
    {

        if( dataType.equals("poolName") )
        {
        	dbOpt = new DbOptBase();
            dbOpt.setPoolName(sid);
        }
        else
        {
        	dbOpt = new DbOptBase(ip,port,sid,user,pass,dataType);
        }
    }




    public boolean openSession()
    {
        return true ;
    }

    public int closeSession()
    {
        return 0;
    }


    /**
     * Returns the query result as produced by DbOptBase, or "" when the call throws; the exception
     * is discarded.
     */
    public String getResult(String job)
    {
        if(dbOpt == null)
        {
        	return "";
        }

        String selectResult = "";

        try
        {
            selectResult = dbOpt.executeQuery(job,null);
        } catch (Exception e)
        {
        }

        return selectResult;
    }

    public String executeUpdate(String job)
    {
        if(dbOpt == null)
        {
        	return "";
        }
        String result = "";
        
        try
        {
            result = dbOpt.executeUpdate(job,null);
        } catch (Exception e)
        {
        	e.printStackTrace();
        }
        return result;
    }


    /**
     * The timeout is ignored.
     */
    public String getResult(String input, long timeout)
    {
    	return getResult(input);
    }

    /**
     * A null procedure name returns null, while a missing dbOpt or a failed call returns "".
     */
    public String getResult(String proceduer, String[][] params)
    {
        if( dbOpt == null)
        {
        	return "";
        }

        if( proceduer == null )
        {
        	return null;
        }
        
        String result = "";
        try
        {
            result = dbOpt.executeProcedure(proceduer,params,null);
        } catch (Exception e)
        {
        }

        return result;
    }

    /**
     * With exactly six arguments they are used in the order ip, port, sid, user, password, data
     * type. Otherwise sample settings are used, and only the second object built runs the query.
     */
    public static void main(String[] args)
    {
        String sql = "select host_name from v$instance";


        NmaCollectorJdbcDO jdbcImpl = null;
        if ( args.length == 6 )
        {
            jdbcImpl = new NmaCollectorJdbcDO(args[0], args[1],
            		args[2], args[3], args[4], args[5]);
        }
        else
        {
            new NmaCollectorJdbcDO("203.0.113.10", "1521",
                    "ora10g","demo_user1", "changeme", "oracle");
            jdbcImpl = new NmaCollectorJdbcDO("203.0.113.20", "1521",
                    "testdb","demo_user2", "changeme", "oracle");

        }



        String result = jdbcImpl.getResult(sql);
        System.out.println("[" + result + "]");

    }

	@Override
	public Hashtable getResult(Hashtable param)
	{
		
		return   null;
	}

}
