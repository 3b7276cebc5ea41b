/*
 * Parses XML from a string, file, JDOM Document or Element and walks it with a two-field cursor.
 * currentNodeList is the base that relative lookups and sibling counts start from, and
 * currentElement is the node that value, attribute and write calls act on. Every open call resets
 * both to the root, getNodeList resolves backslash paths such as Root\Node from the root, and
 * getChildNodeList walks relative to currentNodeList. The getChild methods move only
 * currentElement, so a lookup must come just before the read or write it targets. The tree can be
 * turned into maps, edited, merged with another file through joinXmlFile, and written out.
 */
package com.lanrolin.nma.collector.common;

import com.lanrolin.nma.collector.core.configManage.NmaCollectorConfigManageServer;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class NmaXmlStrParser {
    private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
    public final static int ERR_NOFOUNDFILE = -1;  // 读取不到文件
    
    /**
     * Used for serialization and saving. Navigation starts from rootElement instead, which
     * openFromElement may set to a node that is not the document root.
     */
    private org.jdom.Document document = null;    
    private org.jdom.Element rootElement=null;
    /**
     * Target of getNodeValue, getAttribute and every setter. Each lookup clears it first, so after
     * a failed lookup those reads return "" and the setters return false.
     */
    private org.jdom.Element currentElement=null;
    /**
     * Base for relative child searches and for getTotalNode and getElement. The getChildElement
     * and getChildNode methods leave it where it is, while path lookups move it down one level at
     * a time.
     */
    private org.jdom.Element currentNodeList=null;    

    /**
     * Builds a SAX-based JDOM builder that neither resolves external general or parameter entities
     * nor loads an external DTD. Each open method takes a fresh builder from here.
     */
    private static org.jdom.input.SAXBuilder newBuilder()
    {
        org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }
    
    /**
     * 功能:从内存字符串中取出XML结构对像
     * 针对XML串的调用
     * @param inXmlString 内存xml串
     * @return 0:读取成功;<0:读取失败,异常信息已记录了log4j
     */    
    public int openFromString(String inXmlString)
    {
        // A null string returns the same -1 that open uses when a file is missing.
        if (inXmlString==null)
        {
            logger.error("readXmlStr fail,because inXmlString == null.");
            return ERR_NOFOUNDFILE;
        }
        
        org.jdom.input.SAXBuilder builder = newBuilder();  // 如果转换出错，即可能是格式名不对或字符编码问题
        try{
            // The text reaches the parser as characters through a Reader, so no byte decoding
            // happens. On a parse failure this assignment never runs, and the previous document
            // and cursor stay as they were.
            document= builder.build(new java.io.CharArrayReader(inXmlString.toCharArray()));
            rootElement = document.getRootElement() ;
            currentNodeList = rootElement;
            currentElement = currentNodeList;
        } 
        catch (org.jdom.JDOMException e) {
            logger.error("readXmlStr["+inXmlString+"] fail,JDOMException:[\n"+e.toString()+"\n]");
            // Both failure kinds return -4, and the whole input string is written to the log.
            return -4;
        }
        catch (Exception e)  { 
            logger.error("readXmlStr["+inXmlString+"] fail,Exception:[\n"+e.toString()+"\n]");
            return -4;
            }        
        
        return 0;
    }
    
    /**
     * 功能:从文件中读取出XML结构对像
     * 
     * @param fileName XML文件
     * @return 0:读取成功;<0:读取失败,异常信息已记录了log4j
     */    
    public int open(String fileName)
    {
        String filePath;
        org.jdom.input.SAXBuilder builder;
        
        filePath = fileName;
        
        java.io.FileInputStream fis;
        // 如果文件不存在，直接报错
        try{
            // Only a missing or unopenable file maps to -1. joinXmlFile relies on this exact code
            // to retry with the plain file name.
            fis = new java.io.FileInputStream(filePath);
        }catch (java.io.FileNotFoundException e){
            logger.error("readXMLFile("+filePath+") fail,FileNotFoundException:[\n"+e.toString()+"\n]");
            return ERR_NOFOUNDFILE;
        }
        
        builder = newBuilder();  // 如果转换出错，即可能是格式名不对或字符编码问题
        try{
            document= builder.build(fis);
            rootElement = document.getRootElement() ;
            currentNodeList = rootElement;
            currentElement = currentNodeList;
        } 
        catch (org.jdom.JDOMException e) {
            logger.error("readXMLFile("+filePath+") fail,JDOMException:[\n"+e.toString()+"\n]");
            // -2 means the file opened but did not parse as XML. -3 below covers any other
            // exception raised while building.
            return -2;
        }
        catch (Exception e)  { 
            logger.error("readXMLFile("+filePath+") fail,Exception:[\n"+e.toString()+"\n]");
            return -3;
            }
        
        return 0;
    }    

    
    /**
     * 功能:从Document中读取出XML结构对像
     * 
     * @param inDoc XML Document
     * @return 0:读取成功;<0:读取失败,异常信息已记录了log4j
     */    
    public int openFromDocument(org.jdom.Document inDoc)
    {
        if (inDoc!=null)
        {
            // The document is serialized with the default outputter and parsed again by
            // openFromString. The cursor then works on a new tree, so later edits do not reach
            // inDoc. A serialization failure yields "", which fails to parse and returns -4.
            document = inDoc;
            return openFromString(getDocumentString());
        }
        else
        {
            logger.error("ERROR:openFromDocument(null)");
            return -1;
        }
    }

    /**
     *功能:从Element中读取出XML结构对像
     *说明:Element进行相应的XML处理后，那么原来的Element里的值也就发生了改变，按理是不需要再转换了
     *但现在先按通用方式进行处理，从Element中得到Document。
     */
    public void openFromElement(org.jdom.Element inElement)
    {
        // No parsing happens here, so the cursor works directly on the caller's tree and every
        // edit changes it. A null argument clears the three cursor fields and then throws
        // NullPointerException at getDocument.
        rootElement = inElement;
        currentNodeList = rootElement;
        currentElement = currentNodeList;
        // Null for a detached element. In that case getDocumentString returns "" and saveToFile
        // returns false, even though navigation still works.
        document = inElement.getDocument(); 
    }

    public String getNodeValue(String strNodeName)
    {
        // The path resolves absolutely from the root. getTotalNode then returns 0 unless both
        // cursor fields are set, so a missing node yields "".
        getNodeList(strNodeName);
        if (getTotalNode()>0)
        {
            return this.getNodeValue();
        }
        return "";
    }
    
    
    public String getNodeValue()
    {
        if (currentElement==null)
            return "";
        // getText returns only the text directly inside this element, not the text of its child
        // elements.
        String value = currentElement.getText();

        // 如果值为空，也直接返回空字符串，而不是返回null。
        if (value==null)
            value="";
        return value;
    }
    
    public String getAttribute(String stNode,String stKey)
    {
        // Resolves the node by absolute path and then reads the attribute from it. A missing node
        // or attribute gives "".
        getNodeList(stNode);
        if (getTotalNode()>0)
        {
            return getAttribute(stKey);
        }
        return "";
    }
    
    public String getAttribute(String stKey)
    {
        if (currentElement==null)
            return "";
        String value = currentElement.getAttributeValue(stKey);
        if (value==null)
            value="";
        return value;
    }
    
    public String getNodeName()
    {
        if (currentElement==null)
            return "";        
        String value = currentElement.getName();
        if (value==null)
            value="";
        return value;
    }



/**
 * 功能:取得第一个name相同的子节点
 * @param name
 * @return 返回第一个name相同的子节点
 */
	public Element getChildNodeList(
		String name,
		String attributeKey,
		String attributeValue) {
		// Moves currentNodeList down only on a match, so chained calls step one level deeper each
		// time. On a miss the base stays put and null is returned.
		currentElement = getChildElement(name,attributeKey,attributeValue);
		if (currentElement!=null)
		 	currentNodeList = currentElement;
		 return currentElement;
	}

/**
 * 从第一层节点开始遍历<br>
 * 功能:取得指定路径的多重子节点
 * @param name  路径如a\b\c,并且返回c,该路径必须是唯一标识
 * @return 返回指定路径的子节点
 */
	public Element getChildNodeList(String name) {
		// Walks a relative path starting from currentNodeList rather than from the root. For
		// example, "a\b" becomes "a\b\", and the loop then takes "a" and then "b", ending at b.
		// The path must not start with a backslash: then nPos is 0, the loop is skipped, and the
		// whole string is looked up as one child name.
		currentElement = null;
		if (name == null)
			return null;
		if (name.equals(""))
			return null;
		if (currentNodeList == null)
			return null;
		
		//是否以"\"结尾
		String strName = null;
		if (!name.endsWith("\\")) {
			strName = name + "\\";
		} else {
			strName = name;
		}
		
		Element ne = currentNodeList;
		int nPos = strName.indexOf('\\');
		
		while (nPos > 0) {
			String oneName = strName.substring(0, nPos);
			strName = strName.substring(nPos + 1);
			// currentNodeList is overwritten at each step. After a miss it is null, and later
			// relative calls return null until getNodeList or an open call resets it.
			currentNodeList = ne.getChild(oneName);
			if (currentNodeList == null) {
				return null;
			}
			ne = currentNodeList;
			nPos = strName.indexOf('\\');
		}

		// Because a trailing backslash was appended, strName is empty here unless the loop stopped
		// at a backslash in position 0.
		if (!strName.equals("")) {
			currentNodeList = ne.getChild(strName);
		}
		
		currentElement = currentNodeList;

		return currentNodeList;
	}

    /**
     * 取出第一个匹配的节点
     * @param inPath xml path:Root\Node\
     * @return org.jdom.Element
     */
    public org.jdom.Element getNodeList(String inPath)
    {
        // The first segment must equal the root's name. For example, "\Root\Node\" drops the
        // leading backslash, takes "Root" and checks it against the root, then takes "Node" as a
        // child of the root. A trailing backslash is optional.
        currentElement = null;
        
        if (inPath==null)
            return null;            
        if (inPath.equals(""))
            return null;
        if (rootElement==null)
            return null;
        
        // 如果只是用"\"
        if (inPath.equals("\\"))
        {
            currentNodeList = rootElement;
            currentElement = currentNodeList;
            return currentNodeList;
        }
        
        String oneName;
        String leftName;
        
        // 如果是打头就"\"
        if (inPath.indexOf("\\") == 0)
        {
            leftName = inPath.substring(1);
        }
        else
        	leftName = inPath;
        	
        
        
        // 取出第一部分
        int nPos = leftName.indexOf('\\');
        
        // Handles a path with no further segment, such as "Root". Any name other than the root's
        // returns null and leaves currentNodeList unchanged.
        if (nPos<=0)
        {
            // 如果本来就只由根节点
            if (leftName.equals(rootElement.getName()))
            {
                currentNodeList = rootElement;
                currentElement = currentNodeList;
                return currentNodeList;
            }
            return null;
        }

        oneName = leftName.substring(0,nPos);
        leftName = leftName.substring(nPos+1);


        // 如果根节点没有找到，退出
        if (oneName.equals(rootElement.getName()) == false)
        {
            return null;
        }
        
        currentNodeList = rootElement;
        org.jdom.Element nextNode = rootElement;
                        
        nPos = leftName.indexOf('\\');
        
        // 逐级查找子节点
        while (nPos>=0)
        {
            oneName = leftName.substring(0,nPos);
            leftName = leftName.substring(nPos+1);
            
            // A missing segment leaves currentNodeList null, not at the last node found.
            currentNodeList = nextNode.getChild(oneName);
            if (currentNodeList==null)
            {
                return null;
            }
            nextNode = currentNodeList;
            nPos = leftName.indexOf('\\');
        }
        
        // 剩下的最后串取出，如果是为空，避免重复
        if (!leftName.equals(""))
            currentNodeList = nextNode.getChild(leftName);

        currentElement = currentNodeList;
        
        return currentNodeList;
    }
    
    
    /**
     * Counts the siblings that share currentNodeList's name, including itself. For
     * <a><x/><y/><x/></a> with currentNodeList at the first x, the result is 2. It returns 0 when
     * currentElement is null, so call it before a getElement loop, because getElement clears
     * currentElement when the index is out of range.
     */
    public int getTotalNode()
    {
        if ((currentNodeList==null)||(currentElement==null))
            return 0;
        
        // 根节点
        if (currentNodeList.getParent()==null)
            return 1;
        
        try{
        	org.jdom.Element ele;
        	try{
        	// 如果不是jdom.Element实例，则直接认为是根点点
        	if (!(currentNodeList.getParent() instanceof Element))
        	{
        		return 1;
        	}
        	ele = (org.jdom.Element)currentNodeList.getParent();
        	}catch(Exception e){
        		e.printStackTrace();
        		return 1;
        	}
        //遍例,计算该父节点下与当前节点名称相同的节点个数
        Iterator i = ele.getChildren().iterator();
        int num=0;
        while(i.hasNext()){
        	Element son = (Element)i.next();
        	if (son.getName().equals(currentNodeList.getName()))
        		num++;
        }

        return num;
        }catch(Exception e){
                // The whole serialized document is logged to help locate the node that failed.
                logger.error("getTotalNode Exception,document is {"+this.getDocumentString()+"}");
        		e.printStackTrace();
        		return 0;
        	}
    }
    
    public int getTotalChildNode()
    {
        // Counts every child element of currentNodeList regardless of name, unlike getTotalNode.
        if (currentNodeList==null)
            return 0;
        if (currentNodeList.getChildren()==null)
            return 0;
            
        return currentNodeList.getChildren().size();
    }
    
    
    // 根据index取与当前节点同名的第index个兄弟节点
    public Element getElement(int index){
        currentElement = null;
    	//先得到父节点
        if (currentNodeList == null){
        	return null;
        }
    	// The index is zero-based among same-named siblings. An index past the end returns null
    	// and clears currentElement. currentNodeList is not moved.
    	// A root node, whose parent is the Document, is its own only sibling, as in getTotalNode.
    	if (!(currentNodeList.getParent() instanceof org.jdom.Element)){
    		if (index == 0)
    			currentElement = currentNodeList;
    		return currentElement;
    	}
    	org.jdom.Element parent = (org.jdom.Element) currentNodeList.getParent();
    	if (parent == null){
    		return null;
    	}
    	//遍历父节点，找到名称相同的等于index的子节点
        int count = 0;
    	for(org.jdom.Element ne:(List<org.jdom.Element>)parent.getChildren()){
    		if (ne.getName().equals(currentNodeList.getName())){
    			if (count == index){
    				currentElement = ne;
    				break;
    			}
    			count++;
    		}
    	}
    	return currentElement;
    }

    /**
     * 功能:取得第一个name相同的子节点
     * @param name
     * @return 返回第一个name相同的子节点
     */
	public Element getChildNode(String name) {
		// Moves only currentElement to the first child of currentNodeList with this name. Use
		// getChildNodeList to also step the base down.
		return getChildElement(name);
	}

    /**
     * 功能:取得第一个name、attributeKey、attributeValue都相同的子节点
     * @param name
     * @param attributeKey
     * @param attributeValue
     * @return 返回第一个name相同且第一个attributeKey = attributeValue的子节点
     */
	public Element getChildNode(
		String name,
		String attributeKey,
		String attributeValue) {
		return getChildElement(name, attributeKey, attributeValue);
	}

    /**
     * 取index个位置的子元素
     * @param index
     * @return Element
     */
	public Element getChildNode(int index) {
		return getChildElement(index);
	}

    /**
     * 取index个位置的子元素
     * @param index
     * @return Element
     */
	public Element getChildElement(int index) {
		// index is zero-based over all child elements of currentNodeList. A negative or too-large
		// index leaves currentElement null.
		currentElement = null;
		if (currentNodeList == null)
			return null;
		int i = 0;
		for (org.jdom.Element ne:(List<org.jdom.Element>)currentNodeList.getChildren()){
			if (i == index){
				currentElement = ne;
				break;
			}
			i++;
		}
		return currentElement;
	}

    /**
     * 取第一个name相同的子元素
     * @param name
     * @return Element
     */
	public Element getChildElement(String name) {
		currentElement = null;
		if (currentNodeList == null)
			return null;
		for (org.jdom.Element ne:(List<org.jdom.Element>)currentNodeList.getChildren()){
			// A null name never matches, so the method then returns null.
			if (ne.getName().equals(name)){
				currentElement = ne;
				break;
			}
		}

		return currentElement;
	}

    /**
     * 取名为name、属性存在名为attributeKey且属性名值为attributeValue的子元素 
     * @param name
     * @param attributeKey
     * @param attributeValue
     * @return Element
     */
    public Element getChildElement(String name, String attributeKey, String attributeValue){
        currentElement = null;
    	
    	if (currentNodeList == null)
    		return null;

    	for (org.jdom.Element ne:(List<org.jdom.Element>)currentNodeList.getChildren()){
    		// Children without the attribute are skipped. A null attributeValue never matches,
    		// because equals(null) is false.
    		if (ne.getName().equals(name)){
    	    	String value = ne.getAttributeValue(attributeKey);
    	    	if (value!=null)
    	    	{
    	    		if (value.equals(attributeValue)){
    	    			currentElement = ne;
    	    			break;
    	    		}
    	    	}
    		}
    	}		
    	return currentElement;
    }
    
    /**
     * 功能:将ele及它的子节点下的所有数据放入HashMap中
     *      如果ele为null，则将当前节点下的所有
     *      数据放入HashMap中
     * @param ele  
     * @param rootHashMap 一个HashMap
     * @return HashMap
     */
	public HashMap getHashMap(org.jdom.Element ele, HashMap rootHashMap) {
        // When ele is null, the children of currentNodeList are mapped. An element that has
        // children maps its name to a nested HashMap, and a leaf maps its name to its text.
        // Attributes are ignored, and a later sibling with the same name replaces an earlier one.
        // For example, <r><a><b>1</b></a><c>2</c></r> gives {a={b=1}, c=2}. rootHashMap must be
        // non-null whenever ele has children.
        if(currentNodeList == null && ele == null)
            return null;
//      取得当前节点或ele的子节点列表
        if (ele == null)
        ele = currentNodeList;
        List listcontent = ele.getChildren();
        
        //遍历列表
        Object o;
        HashMap subHashMap;
        for (Iterator it = listcontent.iterator(); it.hasNext();) {
            o = it.next();
            //如果是元素项,则建立一HashMap备子元素递归调用自己将其子项存入其中
            if (o instanceof org.jdom.Element) {
                if (((org.jdom.Element) o).getChildren().size() > 0) {
                    subHashMap = new HashMap();
                    getHashMap(((org.jdom.Element) o),subHashMap);
                    rootHashMap.put(((org.jdom.Element) o).getName(), subHashMap);
                }
                else {
                    rootHashMap.put(
                            ((org.jdom.Element) o).getName(),
                            ((org.jdom.Element) o).getText());
                }
            }
        }
        return rootHashMap;
        
    }
    
    public Hashtable getHashtable(org.jdom.Element ele, Hashtable rootHashtable) {
    	if(currentNodeList == null && ele == null)
    		return null;
    	if(rootHashtable==null)
    		return null;
    	
    	
//  	取得当前节点或ele的子节点列表
    	if (ele == null)
    		ele = currentNodeList;
    	List listcontent = ele.getChildren();
    	
    	//遍历列表
    	Object o;
    	String htKey=null;
    	List lstAtt=null;
    	Hashtable subHt=null;
    	for (Iterator it = listcontent.iterator(); it.hasNext();) {
    		o = it.next();
    		htKey=null;
    		//如果是元素项,则建立一Hashtable备子元素递归调用自己将其子项存入其中
    		if (o instanceof org.jdom.Element) {
    			lstAtt = ((org.jdom.Element) o).getAttributes();	//将其属性外入列表中存入subHT

    			htKey = ((org.jdom.Element) o).getName();
    			
    			subHt=null;
    			
    			// An element with attributes is keyed as its name plus "_" plus its first
    			// attribute's value. Its attributes go into subHt as name to value.
    			if (lstAtt.size()>0)
    			{
    				htKey=((org.jdom.Element) o).getName() + "_" + ((Attribute) lstAtt.get(0)).getValue();
    				subHt = new Hashtable();
    				for (int k=0;k<lstAtt.size();k++)
    				{
    					subHt.put( ((Attribute) lstAtt.get(k)).getName(),((Attribute) lstAtt.get(k)).getValue());
    				}
    			}
    			
    			// Child entries are added to the same table as the element's attributes, so the
    			// two share one level.
    			if (((org.jdom.Element) o).getChildren().size() > 0) {
    				if(subHt==null)
    					subHt = new Hashtable();
    				
    				getHashtable(((org.jdom.Element) o),subHt);
    				
    				rootHashtable.put(htKey,subHt);
    			}
                else {
                	// A leaf with attributes stores its text inside its own attribute table under
                	// htKey. For example, <p id="7">x</p> becomes p_7={id=7, p_7=x}. A leaf
                	// without attributes maps its name directly to its text.
                	if (subHt!=null)
                		subHt.put(htKey,((org.jdom.Element) o).getText());
                	else 
                		rootHashtable.put(
                            ((org.jdom.Element) o).getName(),
                            ((org.jdom.Element) o).getText());
                }
                
                if (subHt!=null){
                	rootHashtable.put(htKey,subHt);
                }
    		}
    	}
    	return rootHashtable;
    	
    }
    
    
    public org.jdom.Element getCurrentElement()
    {
        return currentElement;
    }
    
    public org.jdom.Element getCurrentNodeList() {
        return currentNodeList;
    }

    public org.jdom.Element getRootElement() {
        return rootElement;
    }

    public org.jdom.Document getDocument() {
		return document;
	}


    /**
     * 功能:根据名称strAddName在当前节点下创建一个子节点
     * @param strAddName  节点名
     * @return boolean
     */
    public boolean createChildNode(String strAddName){
    	
    	// The new empty element goes under currentElement, not currentNodeList, and becomes the
    	// new currentElement. The call returns false unless both cursor fields are set.
    	return addNewChildNode(strAddName,null);
    }
    

    private boolean addNewChildNode(String strAddName,String oldXmlFile){
    	
    	if(currentNodeList == null)
    		return false;
    	org.jdom.Element acp = new org.jdom.Element(strAddName);
    	return appendChildCopy(acp,oldXmlFile);
    }

    /**
     * 功能:构建一个ele的复制，将它作为当前Element的子节点增加<br>
     *
     * 		例:原来:<currNodePath xxxxx=1>1</currNodePath>
     *             <targetNodePath>3</targetNodePath>
     *           此次添加进去的是:
     *             <sourceNodePath>2</sourceNodePath>
     *          形成新的格式是:
     *             <currNodePath xxxxx=1>1<sourceNodePath>2</sourceNodePath></currNodePath>
     *             <targetNodePath>3</targetNodePath>
     * @param ele
     * @return boolean
     */
    public boolean addChildNode(org.jdom.Element ele)
    	{
    	return appendChildCopy(ele,null);
    	}
    
    /**
     * 功能:附加一个子节点拷贝(只拷贝名称、文本值和属性)
     * @param ele 要拷贝的节点
     * @param oldXmlFile 旧XML文件名，一般从外部XML文件中得到
     * @return boolean
     */
    private boolean appendChildCopy(org.jdom.Element ele,String oldXmlFile){
    	// Copies only the name, the combined text and the attributes. Child elements are not
    	// copied, and getValue joins the text of all descendants, so <s>2<t>3</t></s> becomes
    	// <s>23</s>.
    	if((currentNodeList == null) || (currentElement == null) || ele == null)
    		return false;
    	String str_name = ele.getName();
    	String str_text = ele.getValue();
    	//用次名称构造一新的子节点并赋值文本
    	org.jdom.Element ne = new org.jdom.Element(str_name);
    	ne.setText(str_text);

    	//拷贝属性
    	if (ele.getAttributes()!=null){
    		for(org.jdom.Attribute attr:(List<org.jdom.Attribute>)ele.getAttributes())
    		{
    			ne.setAttribute(attr.getName(), attr.getValue());
    		}
    	}
		
		// A non-empty oldXmlFile tags the copy with an attribute named oldXmlFile that records
		// which file it came from.
		if ((oldXmlFile != null) && (!oldXmlFile.equals(""))){
		    ne.setAttribute("oldXmlFile",oldXmlFile);
		}
    	//将复制的子节点添加至当前节点下，并作为新的当前节点
    	currentElement.addContent(ne);
    	// The copy becomes currentElement, so two calls in a row nest the second copy inside the
    	// first. currentNodeList does not move.
    	currentElement = ne;
    	
        return true;
    	}

    /**
     * 功能:递归拷贝节点<br>
     *      有子节点的节点按路径合并到strCurrParentNode下(不存在时创建)，<br>
     *      没有子节点的节点以拷贝方式添加到当前节点下<br>
     *    @param strCurrParentNode 当前所在节点，一般为取XML的当前节点
     *    @param ele  要拷贝的节点
     *    @param oldXmlFile 旧XML文件名，一般从外部XML文件中得到
     */
    private void copyElementTree(String strCurrParentNode,org.jdom.Element ele,String oldXmlFile){
    	
    	// Merges ele under the node at an absolute path. For example, with path "root\cfg" and ele
    	// <a><b>1</b><c>2</c></a>, it finds or creates root\cfg\a, then appends copies of b and c
    	// under it. Branches are merged by name into the first existing match, while leaves are
    	// always appended as new copies.
    	if((rootElement == null) || (ele == null) || (strCurrParentNode == null))
    		return ;
    	// This call also sets currentElement to the parent node, which the leaf branch below
    	// relies on when it appends the copy.
    	if(getNodeList(strCurrParentNode) == null)
    		return ;
    	//strCurrParentNode路径末尾加上"\"
    	if (strCurrParentNode.equals("\\"))
    		strCurrParentNode = "\\";
    	else if(strCurrParentNode.endsWith("\\") == false)
    		strCurrParentNode = strCurrParentNode+"\\";
    	
    	// getChildren lists only elements, so an element that holds only text is treated as a
    	// leaf.
    	if ((ele.getChildren() != null) && (ele.getChildren().size() >0)){
    		//如果还有子节点
    		
        	String str_name = ele.getName();
        	String new_path = strCurrParentNode+str_name;
        	
    		//取XML新路径路径现在是否已存在
    		if (getNodeList(new_path) == null){
        		//不存在，则要创建一个节点
        		//取得旧路径并根据此路径名称来创建一个新节点
        		getNodeList(strCurrParentNode);
        		addNewChildNode(str_name,oldXmlFile);
        	}
    		
    		// Each recursive call resolves its path again from the root, so the cursor position
    		// left by one sibling does not affect the next.
    		for (int i = 0;i < ele.getChildren().size();i++)
				copyElementTree(new_path,(org.jdom.Element)ele.getChildren().get(i),oldXmlFile);
    	}
    	else
    	{
    		appendChildCopy(ele,oldXmlFile);
    	}
    	
    }

	/**
	 * 功能:属性赋值
	 * @param attrName 属性名
	 * @param attrValue 属性值
	 * @return boolean
	 */
	public boolean setAttrValue(String attrName,String attrValue){
		boolean bOK = false;
		if (currentElement != null){
			// Replaces any existing attribute of the same name on currentElement.
			currentElement.setAttribute(attrName, attrValue);
			bOK = true;
		}
		return bOK;
	}
	
	/**
	 *功能：设置节点的文本值
	 */
	public boolean setNodeText(String value){
		if (currentElement == null)
			return false;
		// Replaces all of currentElement's content, including its child elements, with this text.
		currentElement.setText(value);
		return true;
	}
	
	/** 
     * 设置当前节点的子节点值
	 */
	public boolean setChildText(String stName,String value){
		if ((currentNodeList == null)&&(currentElement == null))
			return false;
		boolean bOK = false;
		org.jdom.Element child;
		// Only currentElement is used. If just currentNodeList is set, the method returns false.
		// currentElement does not move to the child.
		if (currentElement != null){
			child = currentElement.getChild(stName);
			// A missing child is appended, holding the value. An existing child gets its first
			// match's content replaced.
			if (child == null){
				currentElement.addContent(new org.jdom.Element(stName).addContent(value));
				bOK = true;
			}
			else
			{
				child.setText(value);
				bOK = true;
			}
		}
		return bOK;
	}
	
    public String getDocumentString()
    {
        // With no encoding given, the outputter's default format is used.
        return getDocumentString(null);
    }
    
    /**
     * 功能:取得完整的document串
     * @return 若为错误返回空串,否则返回XML串
     */
    public String getDocumentString(String stEncoding)
    {
        if (document==null)
            return "";        
        String stResult;
        stResult="";

        // 如果为空，则不压缩
        org.jdom.output.XMLOutputter outputter = new org.jdom.output.XMLOutputter();
        try{
            // The result is a String, so the encoding only changes the name written in the XML
            // declaration, not any bytes. An exception prints a stack trace and returns "".
            if ((stEncoding!=null)&&(!stEncoding.equals("")))
            {
                org.jdom.output.Format myForam = org.jdom.output.Format.getRawFormat();
                myForam.setEncoding(stEncoding);
                
                myForam.setIndent(""); // 每层缩进
                myForam.setLineSeparator("\r\n");
                outputter.setFormat(myForam);
                
            }
            
        stResult = outputter.outputString(document); //整个XML串内容
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }        
        
        return stResult;
    }
    
    public boolean saveToFile(String fileName){
    	
        boolean saved = false;
        
        if(document==null)
        	{
            return false;
        	}
        	
        String strSavePath = "";
    	            try{
    	            	strSavePath = fileName;
                    	org.jdom.output.XMLOutputter outputter = new org.jdom.output.XMLOutputter();
                    	//格式化
                    	String strIndent = " ";
                    	org.jdom.output.Format myForam = org.jdom.output.Format.getRawFormat();
                    	// This sets the encoding named in the XML declaration. The writer below
                    	// encodes the bytes in the same charset.
                    	myForam.setEncoding("gb2312"); //在这里可以进行设置
                    	// The document is written with one space of indent per level and "\n" line
                    	// breaks, which differs from getDocumentString.
                    	myForam.setIndent(strIndent); // 每层缩进
                    	myForam.setLineSeparator("\n");     //行分割符
                    	outputter.setFormat(myForam);
                    	java.io.Writer fileWriter = new java.io.OutputStreamWriter(new java.io.FileOutputStream(strSavePath), "gb2312");
                    	outputter.output(document, fileWriter);
                    	fileWriter.close();
                    	saved = true;
                    	}
        			catch(java.io.IOException ex)
                    	{
                    	// Any IOException while opening or writing the file makes the method
                    	// return false.
                    	saved = false;       
                    	}
        
		return saved;        
    }
    
  public String getKey(String stKey)
    {
        // Reads from currentElement, the same as getAttribute with one argument.
        return getAttribute(stKey);
    }
  
  public String getChildNodeValue(String str)
  {
	  // Looks in currentNodeList's children and leaves currentElement on the child found. A
	  // following getAttribute therefore reads that child, and a missing child gives "".
	  getChildNode(str);
	  return getNodeValue();
	  
  }

  public String getChildNodeValue(String str1, String str2, String str3)
  {
	  getChildNode(str1,str2,str3);
	  return getNodeValue();
	  
  }
  
  public String getChildNodeValue(int i)
  {
	  getChildNode(i);
	  return getNodeValue();
  }    

  public static void main(String[] args) {
	  Hashtable h = new Hashtable();
	  NmaXmlStrParser parser = new NmaXmlStrParser();
	  // The first table printed maps kk to an empty string and kkk to 123, because neither element
	  // has attributes or children. The second table is built by hand and printed next to it.
	  parser.openFromString("<root><kk/><kkk>123</kkk></root>");

	  parser.getHashtable(null,h);
	  System.out.println("["+h.toString()+"]");
	  Hashtable t = new Hashtable();
	  t.put("kk", "12");
	  t.put("kkk", "123");

	  System.out.println("["+t.toString()+"]");
	  
}
  
  /**
	 * 將外部的XML，放入到指定節點中
	 * 
	 * @param strAppoint
	 * @param fileName
	 * @param useChild
	 */
	public void joinXmlFile(String strAppoint, String fileName,
		boolean useChild) {
		// An empty or null file name leaves this document unchanged. Open failures also return
		// without any message here.
		if ((fileName == null) || (fileName.equals("")))
			return;
		NmaXmlStrParser xmlParser = new NmaXmlStrParser();
		int result;
		// The file is tried under the collector's config root first. Only a result of -1 leads to a second
		// try with fileName as given.
		result = xmlParser.open(NmaCollectorConfigManageServer.getConfigRootPath() + fileName);
		if (result == -1)
			result = xmlParser.open(fileName);
		if (result < 0) {
			return;
		}
		if (useChild) {
			// A freshly opened parser's current element is its root, so the external root element
			// itself is placed under strAppoint. For example, <ext><a>1</a></ext> ends up at
			// strAppoint\ext\a. useChild decides whether the created and copied nodes carry the
			// oldXmlFile attribute, because an empty string suppresses it.
			copyElementTree(strAppoint, xmlParser.getCurrentElement(), fileName);
		} else {
			copyElementTree(strAppoint, xmlParser.getCurrentElement(), "");
		}

	}
}
