/*
 * Tracks the directory being browsed as a stack of full paths and lists what is in the directory
 * on top of that stack. Every navigation call (setHomeDir, getPreviousDir, getNextDir) first
 * changes the stack and then calls populate_list on the new top. That listing keeps subdirectories
 * and files whose names end in the current file filter or in ".pdf". The same list object is
 * cleared and refilled on each call and returned to the caller, so a list the caller already holds
 * changes after the next navigation.
 */
package com.velberio.bliss_norvorix;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps track of the browsed directory path and lists the directories and the
 * files that match the file filter or end in ".pdf".
 * 
 */

public class FileManager 
{
    /**
     * While false, entries whose names start with '.' are left out of the listing.
     */
    private boolean mShowHiddenFiles = false;
    /**
     * A single list reused by every populate_list call and handed to callers.
     */
    private ArrayList<String> mDirContent = new ArrayList<String>();
    /**
     * Each entry is a full path, and the top is the current directory. The bottom entry is "/",
     * which getPreviousDir never pops.
     */
    private Stack<String> mPathStack = new Stack<String>();
    private String fileFilter; 
    
    public FileManager()
    {
        // Starts at "/sdcard" with "/" beneath it, so going back from the start reaches the root.
        mPathStack.push("/");
        mPathStack.push(mPathStack.peek() + "sdcard");

    }

    /**
     * Returns the current Directory
     * 
     */
    
    public String getCurrentDir()
    {
        return mPathStack.peek();
    }
    
    /**
     * Resets the path to the given home directory and returns its content.
     */
    
    public ArrayList<String> setHomeDir(String rootDir)
    {
        // Drops all history, leaving only "/" and the given directory, which is pushed as given
        // and so should be a full path.
        mPathStack.clear();
        mPathStack.push("/");
        mPathStack.push(rootDir);
        return populate_list();
    }
    
    /**
     * Returns with the previous dir
     * 
     */
    
    public ArrayList<String> getPreviousDir()
    {   
        int stackSize = mPathStack.size();
        
        // Pops only when two or more entries remain, so the "/" at the bottom stays. With a single
        // entry the current directory stays "/" and is listed again.
        if(stackSize >= 2)
        {   
            mPathStack.pop();
        }
        else
        if(stackSize == 0)
        {
            mPathStack.push("/");
        }
        
        return populate_list();
    }
    /**
     * Adds the next dir to the path and returns its content
     * 
     */
    public ArrayList<String> getNextDir(String nextDir, boolean intoRoot)
    {
        int stackSize = mPathStack.size();
        
        
        // Relative step: with "/sdcard" on top, nextDir "Download" pushes "/sdcard/Download". If
        // nextDir equals the current top, nothing is pushed and the directory is simply listed
        // again.
        if (!nextDir.equals(mPathStack.peek()) && !intoRoot)
        {
            // One entry means the top is "/", so the name is joined to a single slash instead of
            // "/" + "/".
            if (stackSize == 1)
            {
                mPathStack.push("/" + nextDir);
            }
            else
            {
                mPathStack.push(mPathStack.peek() + "/" + nextDir);
            }
        }
        else if (!nextDir.equals(mPathStack.peek()) && intoRoot)
        {
            // With intoRoot, nextDir is treated as a complete path and pushed unchanged.
            mPathStack.push(nextDir);
        }
        
        
        
        return populate_list();
    }
    
    /**
     * Populates the ArrayList structure with the files and folders in a 
     * particular folder
     * 
     */
    
    private ArrayList<String> populate_list()
    {
        if (!mDirContent.isEmpty())
        {
            mDirContent.clear();
        }
        File f = new File(mPathStack.peek());
        if (f.exists() && f.canRead())
        {
            String[] dirList = f.list();
            for (int i = 0, len = dirList.length; i < len; i++)
            {   
            	// Don't display hidden files 
                if (!mShowHiddenFiles)
                {
                    if (dirList[i].toString().charAt(0) != '.')
                    {
                        // Joins the parent path and the entry name, so isDirectory checks the
                        // entry inside the browsed directory.
                        File sel = new File(f.toString() + File.separator
                                + dirList[i]);

                        if (sel.isDirectory())
                        {
                            mDirContent.add(dirList[i]);
                        }                   
                        else if(sel.getName().endsWith(getFileFilter()))
                        {
                            mDirContent.add(dirList[i]);
                        }
                        else if(sel.getName().endsWith(".pdf")){
                        	mDirContent.add(dirList[i]);
                        }
                        
                    }
                    
                }
                // Display hidden files
                else
                {
                    File sel = new File(dirList[i]);

                    if(sel.isDirectory())
                    {
                        mDirContent.add(dirList[i]);
                    }
                    else if (sel.getName().endsWith(getFileFilter()))
                    {
                        mDirContent.add(dirList[i]);
                    }
                    
                    else if(sel.getName().endsWith(".pdf")){
                    	mDirContent.add(dirList[i]);
                    
                    }
                }
            }
        } else
        {
        	
            // A missing or unreadable directory gives a one-item placeholder list instead of an
            // empty list.
            mDirContent.add("Emtpy");
        }
        
        return mDirContent;
    }

    public void setFileFilter(String mediaFilter)
    {
        this.fileFilter = mediaFilter;
    }

    public String getFileFilter()
    {
        return fileFilter;
    }
}
