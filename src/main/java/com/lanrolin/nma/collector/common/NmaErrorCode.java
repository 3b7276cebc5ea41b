/*
 * Defines integer result codes: zero for success, negatives from -1 to -14 for internal, module
 * and driver failures, and values below -1000 for MBean and SOAP interface failures.
 */
package com.lanrolin.nma.collector.common;

/**
 * ERR_COLLECTOR_UNDEPLOYERR reuses ERR_SOAP_UNKNOWNERR's value of -1002, so a caller comparing
 * codes cannot tell an undeployed collector from an unknown SOAP failure.
 */
public class NmaErrorCode
{
	//处理成功;
	public static final int ERR_NOERROR = 0;
	
    //内部错误: 无效的系统域调用
	public static final int ERR_INVALIDSYSFUN = -1;
	
	//内部错误: 无效的命令，可能是Bean未被注册或命令字不存在
	public static final int ERR_INVALIDCOMMAND = -2;
	
	//内部错误: 无效的参数，可能是输入参数非法
	public static final int ERR_INVALIDPARAMTER = -3;
	
	//内部错误: 配置错误，无法获得相应的配置信息
	public static final int ERR_INVALIDCONFIG = -4;
	
	//模块间通信调用失败
	public static final int ERR_MODULE_COMMUNICATION_FAIL = -5;
	
	//模块内部JAVA调用失败
	public static final int ERR_OBJECT_COMMUNICATION_FAIL = -6;
	
	//请求处理失败
	public static final int ERR_OPERATE_FAIL = -7;
	
	//解析SO参数失败
	public static final int ERR_SO_INITPARAMTER_FAIL = -8;
	
	//xmlparser创建失败
	public static final int ERR_DO_CREATION_FAIL = -9;
	
	//获取SO参数失败
	public static final int ERR_GET_SO_PARAM_FAIL = -10;
	
	//解析SO返回的Hashtable失败
	public static final int ERR_SO_PARSER_TABLE = -11;

	//调用SO输出参数异常
	public static final int ERR_SO_OUTPARAMTER_ERR = -12;
	
	//当前驱动不支持该命令
	public static final int ERR_CMD_NOT_SUPPORTED = -13;
	
	//驱动元素初始化未成功
	public static final int ERR_DRIVER_ELEMENT_ERR = -14;
	
	/************************************************************************/
	//以下为接口相关的定义
	//MBEAN调用方法未知错误
	public static final int ERR_MBEAN_UNKNOWNERR = -1001;
	
	//SOAP接口调用未知错误
	public static final int ERR_SOAP_UNKNOWNERR = -1002;
	
	//SOAP接口调用时NMAColletcor未部署
	public static final int ERR_COLLECTOR_UNDEPLOYERR = ERR_SOAP_UNKNOWNERR;
}
