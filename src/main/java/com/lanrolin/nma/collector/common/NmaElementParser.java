package com.lanrolin.nma.collector.common;

public class NmaElementParser   
{
	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
	private NmaXmlStrParser xmlParser;
	
	//	 Error code
	public final static int         ERR_NOFOUNDFILE         = -1;	
	
	public NmaElementParser()
	{
	    xmlParser = new NmaXmlStrParser();
	}
  
	//Access the content of the XML string
	public int openFromString( String xmlString )
	{
	    return xmlParser.openFromString( xmlString );
	}
	
	//Access the content of the XML file
	public int open( String p_sFile )
	{
	    return xmlParser.open( p_sFile );
	}
  
	//Access the content of the XML from another element
	public void openFromElement( NmaElementParser srcElementParser )
	{
		try 
		{
			// Copies the source's current element, so the result depends on where the source
			// parser is positioned.
			xmlParser.openFromElement(srcElementParser.xmlParser.getCurrentElement());
		} 
		catch (Exception e) 
		{
			// A failure leaves this parser unopened and is only logged at debug level;
			// getTotalNode then decides the caller's result.
			logger.debug("openFromElement Exception:"+e.toString());
		}
	}
	
		
	//Get the value of a node
	public String getValue()
	{
	    return xmlParser.getNodeValue();
	}
  
	//Get the attribute of a node
	public String getAttribute( String p_sAttName )
	{
	    return xmlParser.getAttribute(p_sAttName);
	}
  
	//Get the name of a node
	public String getName()
	{
	    return xmlParser.getNodeName();
	}
	
	// 获取所有的子树节点数
	public int getTotalChildElement()
	{
	    return xmlParser.getTotalChildNode(); 
	}
  
	//Get the total number of node
	public int getTotalNode()
	{
        return xmlParser.getTotalNode(); 
	}
  
	//Get the child element with the given name and attribute value
	public NmaElementParser getChildElement( String p_sSub, String p_sAttName, String p_sAttValue )
	{
		NmaElementParser  subElementParser;
		
		subElementParser = new NmaElementParser();
		// Moves this parser's cursor to the child, copies it into the new parser, then resets the
		// cursor with "\\" so later calls start from the root again.
		xmlParser.getChildNode(p_sSub, p_sAttName, p_sAttValue);
		subElementParser.openFromElement(this);
		xmlParser.getNodeList("\\");
		
		// A copy with no nodes means no match, and the caller gets null rather than an empty
		// parser.
		if (subElementParser.getTotalNode() <= 0)
			subElementParser = null;
		
		return subElementParser;
	}
    
	//Get the sub element at the given path
	public NmaElementParser getSubElementByPath( String p_sSubPath )
	{
		NmaElementParser  subElementParser;
		
		subElementParser = new NmaElementParser();
		// The cursor must be reset on the failure path too, or this parser stays positioned on a
		// failed lookup.
		if (xmlParser.getChildNodeList(p_sSubPath) == null)
		{
			xmlParser.getNodeList("\\");
			return null;
		}
		subElementParser.openFromElement(this);
		xmlParser.getNodeList("\\");
		
		if (subElementParser.getTotalNode() <= 0)
			subElementParser = null;
		
		return subElementParser;
	}


	public String getSubElementValueByPath( String p_sSubPath )
	{
		NmaElementParser  subElementParser;
		
		subElementParser = getSubElementByPath(p_sSubPath);
		
		// A missing path gives "" rather than null, so callers cannot tell absent from empty.
		if (subElementParser == null)
			return "";
		
		return subElementParser.getValue();
	}

	//Get the n child node of the current node
	public NmaElementParser getChildElement( int nIndex )
	{
		NmaElementParser  subElementParser;
		
		subElementParser = new NmaElementParser();
		if (xmlParser.getChildNode(nIndex) == null)
		{
			xmlParser.getNodeList("\\");
			return null;
		}
		subElementParser.openFromElement(this);
		xmlParser.getNodeList("\\");
		
		if (subElementParser.getTotalNode() <= 0)
			subElementParser = null;
		
		return subElementParser;
	}
}
