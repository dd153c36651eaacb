package com.briviza.dtdtoolbox.dtdchange.service;

import com.briviza.dtdtoolbox.dtdchange.configuration.ConfigurationLoader;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.UnitaryTranslator;
import com.briviza.dtdtoolbox.dtdchange.version.Version;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * The Class TranslatorsEnumerator.
 */
public class TranslatorsEnumerator {

  /**
   * Collect the translators in a Collection (ArrayList) which constitutes the translation path according to the
   * translators configuration data.
   * 
   * @param allTranslators
   *          Collection (ArrayList) of all the declared translators
   * @param src
   *          Source specification's version
   * @param tgt
   *          Target specification's version
   * @return List of all the translations needed to translate the doc from the 'src' version to the 'tgt' version or
   *         null if there is problem.
   */
  public static List<UnitaryTranslator> getTranslationsList(final Collection<UnitaryTranslator> allTranslators,
      final Version src, final Version tgt) {
    Vector<UnitaryTranslator> resultList = new Vector<UnitaryTranslator>();

    Enumeration<UnitaryTranslator> filteredList;

    // Equal versions take the downgrade branch.
    if (src.compareTo(tgt) < 0) {
      // upgrade way
      filteredList = ConfigurationLoader.filterOnUpgraders(allTranslators);
    } else {
      // downgrade way
      filteredList = ConfigurationLoader.filterOnDowngraders(allTranslators);
    }
    Vector<UnitaryTranslator> tList = new Vector<UnitaryTranslator>();
    while (filteredList.hasMoreElements()) {
      tList.add(filteredList.nextElement());
    }

    UnitaryTranslator start = null;
    // When several translators share the source version, the last one in the list wins; the same
    // holds for the end search below.
    for (final UnitaryTranslator ut : tList) {
      if (ut.getSource().equals(src)) {
        start = ut;
      }
    }
    if (start == null) {
      resultList = null;
    }

    UnitaryTranslator end = null;
    for (final UnitaryTranslator ut : tList) {
      if (ut.getTarget().equals(tgt)) {
        end = ut;
      }
    }
    if (end == null) {
      resultList = null;
    }

    // Either end missing makes the result null.
    if ((start == null) || (end == null)) {
      return resultList;
    }

    UnitaryTranslator current = start;
    resultList.add(current);

    // The chain is followed until a step reaches the target version; if a step's target has no
    // successor, the whole result becomes null. A chain that loops back without reaching the
    // target never stops.
    while (!current.getTarget().equals(tgt)) {
      current = findNext(current, tList);
      if (current == null) {
        resultList = null;
        break;
      }
      resultList.add(current);
    }

    return resultList;
  }

  /**
   * Parses the whole Collection of translators to find the one which source specification's version is the same as the
   * target version of the given translator and which has the same type.
   * 
   * @param current
   *          Given translator
   * @param tList
   *          Collection of translators
   * @return The unitary translator which source specification's version matches the given translator target
   *         specification's version
   */
  private static UnitaryTranslator findNext(final UnitaryTranslator current,
      final Collection<UnitaryTranslator> tList) {
    // Takes the first translator in list order whose source equals the current target and whose
    // type matches ignoring case; null if none.
    UnitaryTranslator next = null;
    for (final UnitaryTranslator ut : tList) {
      if ((ut.getSource().equals(current.getTarget()))
          && (ut.getType().equalsIgnoreCase(current.getType()))) {
        next = ut;
        break;
      }
    }
    return next;
  }

  /**
   * Collect the translators in a Collection (ArrayList)which constitutes the translation path according to the
   * translators configuration data.
   * 
   * @param allTranslators
   *          Collection (ArrayList) of all the declared translators
   * @param src
   *          Source specification's version
   * @param upgradeWay
   *          true if it is an upgrade way
   * @return List of all the translations needed for the whole translation process or null if there is problem.
   */
  public static List<UnitaryTranslator> getTranslationsList(final Collection<UnitaryTranslator> allTranslators,
      final Version src, final boolean upgradeWay) {
    Vector<UnitaryTranslator> resultList = new Vector<UnitaryTranslator>();

    Enumeration<UnitaryTranslator> filteredList;

    if (upgradeWay) {
      // upgrade way
      filteredList = ConfigurationLoader.filterOnUpgraders(allTranslators);
    } else {
      // downgrade way
      filteredList = ConfigurationLoader.filterOnDowngraders(allTranslators);
    }
    Vector<UnitaryTranslator> tList = new Vector<UnitaryTranslator>();
    while (filteredList.hasMoreElements()) {
      tList.add(filteredList.nextElement());
    }

    UnitaryTranslator start = null;
    for (final UnitaryTranslator ut : tList) {
      if (ut.getSource().equals(src)) {
        start = ut;
      }
    }
    if (start == null) {
      // No translator starting at src gives null.
      resultList = null;
    }

    if (start != null) {
      UnitaryTranslator current = start;
      resultList.add(current);
      // With no target version the chain runs until no successor is found, so a cycle in the
      // configuration makes this loop endless.
      while (current != null) {

        current = findNext(current, tList);
        if (current != null) {
          resultList.add(current);
        }
      }

    }
    return resultList;
  }

}
