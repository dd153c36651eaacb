package com.briviza.dtdtoolbox.dtdchange.configuration;

import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.UnitaryTranslator;
import com.briviza.dtdtoolbox.dtdchange.version.Version;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Loader for translators configuration.
 */
public class ConfigurationLoader
{

   /**
    * Configuration file name.
    */
   private static final String CONF_FILE_NAME = "translators" ; //$NON-NLS-1$


   /**
    * Load the list of translators from the configuration file.
    * @return a list of translators.
    */
   public static Collection<UnitaryTranslator> getTranslatorsList()
   {
      Map<String, UnitaryTranslator> translators = new HashMap<String, UnitaryTranslator>() ;

      // The bundle base name is looked up on the classpath, typically as translators.properties; a
      // missing bundle throws MissingResourceException.
      ResourceBundle bundle = ResourceBundle.getBundle(CONF_FILE_NAME) ;
      Enumeration<String> keysEnum = bundle.getKeys() ;
      while ( keysEnum.hasMoreElements() )
      {
         String key = keysEnum.nextElement() ;
         // Keys must have the form name.property; a key without a dot makes index 1 out of bounds,
         // and anything after a second dot is ignored.
         String name = key.split("\\.")[0] ; //$NON-NLS-1$
         String prop = key.split("\\.")[1] ; //$NON-NLS-1$
         String value = bundle.getString(key) ;

         // All keys sharing the same name prefix fill in one translator, whatever order the bundle
         // enumerates them in.
         UnitaryTranslator ut = null ;
         if ( translators.containsKey(name) )
         {
            ut = translators.get(name) ;
         }
         else
         {
            ut = new UnitaryTranslator() ;
            translators.put(name, ut) ;
         }

         // Property names match case-insensitively, and an unrecognised property still creates an
         // empty translator for that name.
         if ( prop.equalsIgnoreCase("type") ) //$NON-NLS-1$
         {
            // Type is lower-cased here so the upgrader and downgrader filters compare against a
            // single form.
            ut.setType(value.toLowerCase()) ;
         }
         if ( prop.equalsIgnoreCase("class") ) //$NON-NLS-1$
         {
            ut.setClasspath(value) ;
         }
         if ( prop.equalsIgnoreCase("source") ) //$NON-NLS-1$
         {
            ut.setSource(new Version(value)) ;
         }
         if ( prop.equalsIgnoreCase("target") ) //$NON-NLS-1$
         {
            ut.setTarget(new Version(value)) ;
         }
         if ( prop.equalsIgnoreCase("mode") ) //$NON-NLS-1$
         {
            ut.setMode(value.toLowerCase()) ;
         }

      }

      // The returned view is backed by the map and has no defined order, so translators come back
      // in hash order rather than file order.
      return translators.values() ;
   }

   /**
    * Filters upgraders in the translators list.
    * @param full the whole translator list.
    * @return the translator list including only the upgraders.
    */
   public static Enumeration<UnitaryTranslator> filterOnUpgraders(Collection<UnitaryTranslator> full)
   {
      Vector<UnitaryTranslator> translators = new Vector<UnitaryTranslator>() ;
      Iterator<UnitaryTranslator> it = full.iterator() ;
      while ( it.hasNext() )
      {
         UnitaryTranslator ut = it.next() ;
         // Throws NullPointerException for a translator that was configured without a type
         // property.
         if ( ut.getType().equalsIgnoreCase("upgrader") ) //$NON-NLS-1$
         {
            translators.add(ut) ;
         }
      }

      // A fresh Vector is built on each call, so later changes to the full collection do not show
      // up in this enumeration.
      return translators.elements() ;
   }

   /**
    * Filters downgraders in the translators list.
    * @param full the whole translator list.
    * @return the translator list including only the downgraders.
    */
   public static Enumeration<UnitaryTranslator> filterOnDowngraders(Collection<UnitaryTranslator> full)
   {
      Vector<UnitaryTranslator> translators = new Vector<UnitaryTranslator>() ;
      Iterator<UnitaryTranslator> it = full.iterator() ;
      while ( it.hasNext() )
      {
         UnitaryTranslator ut = it.next() ;
         // Throws NullPointerException for a translator that was configured without a type
         // property.
         if ( ut.getType().equalsIgnoreCase("downgrader") ) //$NON-NLS-1$
         {
            translators.add(ut) ;
         }
      }

      return translators.elements() ;
   }

   /**
    * Prints the configured translators.
    * @param args unused.
    */
   public static void main(String[] args)
   {
      Iterator<UnitaryTranslator> it = getTranslatorsList().iterator() ;
      while ( it.hasNext() )
      {
         UnitaryTranslator ut = it.next() ;
         System.out.println(ut.toString()) ;
      }
   }

}
