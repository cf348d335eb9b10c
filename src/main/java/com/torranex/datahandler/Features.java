/*
 * A DataObject bound to the features table with id as its key, which can be built empty or from an
 * XML node.
 */
package com.torranex.datahandler;

import org.w3c.dom.Node;

public class Features extends DataObject{
  public Features(){
     this.queryid = "id";
     this.tablename = "features"; 
  }
	
  public Features(Node item){
     super(item);
     this.queryid = "id";
     this.tablename = "features";
  }
}
