package com.briviza.dtdtoolbox.dtdchange.dom;

import java.util.Iterator;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The Path is a specialized Stack to store node path for the DT document.
 *
 *
 */
public class Path extends Stack<String> implements Comparable<Path>, Cloneable
{

   /**
    * Generated id.
    */
   private static final long serialVersionUID = 3328973049611891560L;


   /**
    * Clone the path.
    * @return the cloned path.
    */
   @Override
   public synchronized Object clone()
   {
      return super.clone();
   }

   /**
    * Paths are not ordered.
    * @param o other Path.
    * @return always 0.
    */
   @Override
   public int compareTo(Path o)
   {
      // Every pair compares as equal, so sorting never reorders paths.
      return 0;
   }

   /**
    * Seek the common parent path.
    * @param other another path.
    * @return a path including only the common positions (from the head, root to the tail the most child node).
    */
   public Path getCommonPath(Path other)
   {
      Path result = new Path() ;
      Iterator<String> it = other.iterator() ;
      // Iterates from root to leaf, which is Stack's insertion order; stops at the first mismatch
      // or at the end of either path.
      for ( String position : this )
      {
         if ( !it.hasNext() )
         {
            break ;
         }
           
         String otherPosition = it.next();
         if ( !position.equals(otherPosition) )
         {
            break ;
         }
         result.push(position) ;
      }
      return result ;
   }

   /**
    * Get the last position (i.e. current node ie position).
    * @return the last position.
    */
   public String getLastPosition()
   {
      return peek() ;
   }

   /**
    * Seek and initialize the path of the parent node.
    * @return the current parent path; if none the path.
    */
   public Path getParentPath()
   {
      Path parent ;
      // A single-step path is returned as itself, not a copy, so changes to the result also change
      // this path. An empty path makes pop throw EmptyStackException.
      if ( size() == 1 )
      {
         parent = this ;
      }
      else
      {
         final Path parentPath = (Path) this.clone();
         parentPath.pop();
         parent = parentPath;
      }
      return parent;
   }

   /**
    * Detect if both path has the same parent.
    * @param path another path.
    * @return true if both path has the same parent, otherwise false.
    */
   public boolean hasSameParent(Path path)
   {
      // Both paths have the same parent when they have the same depth and the same positions
      // above their last one.
      boolean hasSameParent = ( size() == path.size() ) ;
      int position = 0 ;
      while ( ( position < ( path.size() - 1 ) ) && ( position < ( size() - 1 ) ) )
      {
         if ( !get(position).equals(path.get(position)) )
         {
            hasSameParent = false ;
            break ;
         }
         position++ ;
      }
      return hasSameParent  ;
   }

   /**
    * Tests it this path is an ancestor of the other path, that is the other path includes it including its own
    * self (i.e. child of children of children)!
    * @param other the other path to compare.
    * @return true if other patch includes this one, otherwise false.
    */
   public boolean isAncestor(Path other)
   {
      boolean isAncestor = false ;
      // A path equal to itself is not its own ancestor. Beyond that, the other path must start
      // with this one followed by a step, so "//a/b" matches "//a/b/c" but not "//a/bc".
      if ( other.toString().equals(toString()) )
      {
         isAncestor = false ;
      }
      else if ( other.toString().startsWith(toString() + "/") ) //$NON-NLS-1$
      {
         isAncestor = true ;
      }
      else
      {
         isAncestor = false ;
      }
      return isAncestor ;
   }

   /**
    * Shift the last path position of the node (because of insertion or deletion).
    */
   public void shiftLastPosition()
   {
      // For example, "p[2]" becomes "p[3]".
      shiftPosition(size() - 1, 1) ;
   }

   /**
    * Shift the position of the node (because of insertion or deletion).
    *
    * @param position position (base 0) to shift.
    * @param offset the offset to apply.
    */
   public void shiftPosition(int position, int offset)
   {
      // The offset is added to the numeric index of the step; for example, "p[2]" with offset 1
      // becomes "p[3]". A step without a numeric index is left as it is.
      String oldPosition = get(position) ;
      Matcher index = Pattern.compile("\\[(\\d+)\\]").matcher(oldPosition) ; //$NON-NLS-1$
      if ( index.find() )
      {
         set(position, oldPosition.substring(0, index.start(1)) + ( Integer.parseInt(index.group(1)) + offset )
               + oldPosition.substring(index.end(1))) ;
      }
   }

   /**
    * Dump the path in a string; a simplified XPath.
    * @return the current simplified XPath of the node.
    */
   @Override
   public synchronized String toString()
   {
      StringBuilder buffer = new StringBuilder();
      int i = 0;
      for ( String token : this )
      {
         // Renders root to leaf, for example ["a","b[2]"] becomes "//a/b[2]". An empty path
         // renders as the empty string.
         if ( i == 0 )
         {
            buffer.append("//") ; //$NON-NLS-1$
         }
         buffer.append(token) ;
         buffer.append("/") ; //$NON-NLS-1$
         i++;
      }
      if ( buffer.length() > 0 )
      {
         buffer.deleteCharAt(buffer.length() - 1);
      }
      return buffer.toString();
   }

   /**
    * Increments (insertion) or decrements (deletion) the numeric index of the
    * position of path found at the depth of orgPath.
    */
   public Path updatePath(boolean isInsert, Path path, Path orgPath)
   {
      try
      {
         Pattern regex = Pattern.compile("\\[(.*?)\\]", Pattern.DOTALL | Pattern.MULTILINE);
         // The step at depth orgPath.size() of path is edited in place, and the same object is
         // returned. Only the first bracket group is tested, and only an all-digit index is
         // changed; "p[2]" becomes "p[3]" on insert.
         Matcher regexMatcher = regex.matcher(path.get(orgPath.size()-1));
         if (regexMatcher.find())
         {
            String digitRegex = "\\d+";
            int iNumber=0;
            if (regexMatcher.group(1).matches(digitRegex))
            {
               iNumber = Integer.parseInt(regexMatcher.group(1));
               if(isInsert)
               {
                  iNumber = iNumber + 1;
               }
               else
               {
                  iNumber = iNumber - 1;
               }
               // The rewrite replaces the index of the first group, the one tested, and keeps
               // any other bracket group of the step.
               String newString = path.get(orgPath.size()-1).substring(0, regexMatcher.start(1)) + String.valueOf(iNumber) + path.get(orgPath.size()-1).substring(regexMatcher.end(1)) ;
               path.set(orgPath.size()-1, newString);
            }
         }
      }
      catch (PatternSyntaxException ex)
      {
         // Syntax error in the regular expression
         System.out.println("Exception occurred while updating path");
      }
      return path;
   }
}
