package ixmetec.chronicbrowser;

import java.util.ArrayList;

/**
 * Walks a date-ordered list of messages as the displayed date moves, with hmnext and hmprevious as
 * cursors on either side of it. Messages must be added in ascending date order, since setPointer
 * takes the first one not earlier than the target.
 */
public class MessageHandler 
{
	HistoryMessage hmnext;
	HistoryMessage hmprevious;
	private int iNextMessageDate;
	private int iPreviousMessageDate;
	int iindexnext=0;
	int iindexprevious=0;
    int iMessageSpeed=25;
	boolean bshowmessage=false;

	public int getiMessageSpeed() {
		return iMessageSpeed;
	}
	public void setiMessageSpeed(int iMessageSpeed) {
		this.iMessageSpeed = iMessageSpeed;
	}
		
	public boolean isBshowmessage() {
		return bshowmessage;
	}
	public void setBshowmessage(boolean bshowmessage) {
		this.bshowmessage = bshowmessage;
	}

	
	ArrayList<HistoryMessage> alMessages= new ArrayList<HistoryMessage>();
	
	public void addMessage(HistoryMessage m)
	{
		alMessages.add(m);
	}
	
	public HistoryMessage check_mustbedisplayed(boolean bup, int iYear, int iMonth, int iDay)
	{
	HistoryMessage hm=null;
	
	// Day key with 30-day months and 360-day years: year 1914, month 7, day 28 gives 689040+210+28
	// = 689278. Day 31 gets the same key as day 1 of the next month.
	int iDate=iYear*360+iMonth*30+iDay;
	
	// 9999 marks that the last message has been passed; -1 in iindexprevious marks that the first
	// has.
	if(hmnext!= null && iindexnext!=9999 && bup==true)
		{
		// At most one message is returned per call, so further messages passed in the same step
		// come on later calls. The cursor moves on even when the direction does not match, so that
		// message is skipped.
		if(iDate>iNextMessageDate) 
			{
			// direction 1 = up, 3 = both
			if(hmnext.iDirection==1 || hmnext.iDirection==3)
				{
					hm=hmnext;
				}
			
			//Falls noch eine Message mehr verfügbar ist setzen wir den Pointer weiter 
			if(iindexnext+1<this.alMessages.size())
				{
					iindexnext++;
					iindexprevious=iindexnext-1;
					
					hmnext= alMessages.get(iindexnext);
					hmprevious= alMessages.get(iindexprevious);
		    		
		    		iNextMessageDate = hmnext.iYear*360+hmnext.iMonth*30+hmnext.iDay;
		    		iPreviousMessageDate = hmprevious.iYear*360+hmprevious.iMonth*30+hmprevious.iDay;
				}
				else 
				{
					iindexprevious=iindexnext;
					iindexnext=9999;
					
					hmprevious= alMessages.get(iindexprevious);
					iPreviousMessageDate= hmprevious.iYear*360+hmprevious.iMonth*30+hmprevious.iDay;
			
				}
			}
		}
	
	if(hmprevious!=null && iindexprevious!=-1 && bup ==false)
		{
		if(iDate<iPreviousMessageDate) 
			{
			// direction 2 = down, 3 = both
			if(hmprevious.iDirection==2 || hmprevious.iDirection==3)
				{
					hm=hmprevious;
				}
			
				//Falls noch eine Message mehr verfügbar ist setzen wir den Pointer zurück
				if(iindexprevious-1>=0)
				{
					iindexprevious--;
					iindexnext=iindexprevious+1;
					
					hmnext= alMessages.get(iindexnext);
		    		hmprevious= alMessages.get(iindexprevious);
		    		
		    		iNextMessageDate = hmnext.iYear*360+hmnext.iMonth*30+hmnext.iDay;
		    		iPreviousMessageDate = hmprevious.iYear*360+hmprevious.iMonth*30+hmprevious.iDay;
				}
				else
				{
					iindexnext=iindexprevious;
					iindexprevious=-1;
					hmnext= alMessages.get(iindexnext);
			
					iNextMessageDate= hmnext.iYear*360+hmnext.iMonth*30+hmnext.iDay;
					
				}
			}
		}
	
	return hm;
	}

	/**
	 * Beim Springen im Spiel muss der Pointer auf die passende Position gesetzt werden
	 */
	public void setPointer(int iYear, int iMonth, int iDay) 
	{
		// Both cursors start null. A match at index 0 leaves hmprevious null, so nothing fires
		// going back.
		boolean bgefunden=false;
		
		hmnext=null;
		hmprevious=null;
		//Frage:Gibt es für das aktuelle Spieldatum noch eine Message die vorher in der Liste war?
		// Danach wären die vorher/nachher indexe automatisch auf die korrekte Stelle gesetzt
		for(int i=0; i< alMessages.size() && !bgefunden ;i++)
		{
			HistoryMessage mtemp= alMessages.get(i);
			
			int iDate= iYear*360+iMonth*30+iDay;
			int iMessageDate=mtemp.iYear*360+mtemp.iMonth*30+mtemp.iDay;
			
			//erste Message gefunden, die größer oder gleich ist   
			if(iMessageDate>=iDate)
			{
				//Damit habe ich Automatisch den Index
				iindexnext=i;
				
				if(i>0)
				{
					iindexprevious=i-1;
				
					hmprevious= alMessages.get(iindexprevious);
					iPreviousMessageDate = hmprevious.iYear*360+hmprevious.iMonth*30+hmprevious.iDay;
				}
				else
				{
					iindexprevious=iindexnext;
				}
				
				if(i<this.alMessages.size())
				{
					iindexnext=i;
				
					hmnext= alMessages.get(iindexnext);
					iNextMessageDate = hmnext.iYear*360+hmnext.iMonth*30+hmnext.iDay;
				}
				else
				{
					iindexnext=iindexprevious;
				}
		
				bgefunden=true;
			}
		}
		// Every message lies before the date: the last one is the previous, and none is next.
		if(!bgefunden && alMessages.size()>0)
		{
			iindexnext=9999;
			iindexprevious=alMessages.size()-1;
			hmprevious= alMessages.get(iindexprevious);
			iPreviousMessageDate = hmprevious.iYear*360+hmprevious.iMonth*30+hmprevious.iDay;
		}
	}
	
	
}
