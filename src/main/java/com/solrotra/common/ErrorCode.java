/*
 * Defines integer status codes. 0 means success, and the small negative values are generic
 * failures. The 101xx block covers general error conditions and the 103xx block covers CST errors.
 */
package com.solrotra.common;

public class ErrorCode
{
	/* everything is OK */
	public	static final int	OK							= 0;
	/**
	 * -1 and -2 sit outside the numbered blocks, so a negative value can be told apart from any
	 * block code.
	 */
	public	static final int  	ERROR_FAIL					= -1;
	public	static final int   ERROR_EXCEPTION				= -2;
	/**
	 * 10100 is the base of the general block, and each specific general error follows it one step
	 * at a time up to 10114.
	 */
	public	static final int	ERROR_GENERAL				= 10100;
	public	static final int   ERROR_OUT_OF_MEMORY			= 10101;
	public	static final int   ERROR_FILE_NOT_FOUND			= 10102;
	public	static final int	ERROR_ACCESS				= 10103;
	public	static final int	ERROR_INVALID_PARA			= 10104;
	public	static final int	ERROR_INVALID_PARA_VALUE	= 10105;
	public	static final int	ERROR_INVALID_HANDLE		= 10106;
	public	static final int	ERROR_NULL_HANDLE			= 10107;
	public	static final int	ERROR_NO_LICENSE			= 10108; 
	public	static final int	ERROR_NOT_INIT				= 10109;
	public	static final int	ERROR_OPEN_FILE				= 10110; 
	public	static final int	ERROR_NOT_FOUND				= 10111; 
	public	static final int	ERROR_BUSY					= 10112;      
	public	static final int	ERROR_NO_THREAD				= 10113;
	public	static final int	ERROR_NOT_START				= 10114;
	/* CST errors */
	public	static final int	ERROR_CST					= 10300; 
	/**
	 * Codes specific to CST follow its base 10300.
	 */
	public	static final int	ERROR_CST_INVALID_TAG		= 10301; 
}
