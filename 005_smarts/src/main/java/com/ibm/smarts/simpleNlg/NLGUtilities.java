/*
 * English-text helpers built on shared static SimpleNLG objects: one default lexicon backs a
 * realiser and a factory that every method reuses. Plural and determiner helpers look words up in
 * the lexicon, wrap them in inflectable elements and realise them to strings. numberToText splits
 * a number into a leading part and a remainder using NLGNumbers, then recurses on both parts. The
 * list and random-pick helpers are plain string work.
 */
package com.ibm.smarts.simpleNlg;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import simplenlg.framework.InflectedWordElement;
import simplenlg.framework.LexicalCategory;
import simplenlg.framework.NLGElement;
import simplenlg.framework.NLGFactory;
import simplenlg.framework.WordElement;
import simplenlg.lexicon.Lexicon;
import simplenlg.phrasespec.NPPhraseSpec;
import simplenlg.phrasespec.SPhraseSpec;
import simplenlg.realiser.english.Realiser;

/**
 * Utility class with natural language helpers built on SimpleNLG.
 *
 */
public class NLGUtilities {

    /**
     * Indexed directly by numbers of one or two digits, so it must hold an entry for each value
     * from 0 up to the largest two-digit number.
     */
    private static String[] numbersTable = NLGNumbers.table;

    private static Lexicon lexicon = Lexicon.getDefaultLexicon();
    private static Realiser realiser = new Realiser(lexicon);
    private static NLGFactory nlgFactory = new NLGFactory(lexicon);

    /**
     * Builds the element from getWordElement, then marks it plural so the realiser inflects it.
     */
    private static InflectedWordElement getPluralWordElement(String word,
                                                             LexicalCategory category) {
        InflectedWordElement pluralWord = getWordElement(word, category);
        pluralWord.setPlural(true);
        return pluralWord;
    }

    private static InflectedWordElement getWordElement(String word, LexicalCategory category) {
        WordElement nlgWord = lexicon.getWord(word, category);
        return new InflectedWordElement(nlgWord);
    }

    /**
     * Any count other than 1, including 0 and negatives, yields the realised plural noun; a count
     * of 1 returns the word untouched, without a lexicon lookup.
     */
    public static String plural(long val, String word) {
        if(val != 1) {
            return realiser.realise(getPluralWordElement(word, LexicalCategory.NOUN)).getRealisation();
        }
        return word;
    }

    /**
     * The category string must name a LexicalCategory constant, or valueOf throws. The element
     * starts plural and is reset to singular for a count of 1, so the word is always realised.
     */
    public static String plural(long val, String word, String category) {
        InflectedWordElement wordElement = getPluralWordElement(word, LexicalCategory.valueOf(category));
        if(val == 1) {
            wordElement.setPlural(false);
        }
        return realiser.realise(wordElement).getRealisation();
    }

    public static String pickRandomly(String... phrases) {
        return pickRandomly(ThreadLocalRandom.current(), phrases);
    }

    /**
     * A null or empty array gives "" and one phrase is returned without touching the generator;
     * otherwise nextInt picks each index with equal chance.
     */
    public static String pickRandomly(Random random, String... phrases) {
        if(phrases == null || phrases.length == 0) return "";
        if(phrases.length == 1) return phrases[0];
        return (phrases[random.nextInt(phrases.length)]);
    }

    /**
     * Wraps the raw text as a sentence so the realiser applies sentence formatting such as
     * capitalisation and end punctuation.
     */
    public static String prettify(String sentence) {
        NLGElement s1 = nlgFactory.createSentence(sentence);
        return realiser.realiseSentence(s1);
    }

    /**
     * Renders a number in English language
     * @param number the number to render
     * @param ceiling the largest number rendered exactly, or -1 for no limit
     * @param pre prefix added when the number exceeds the ceiling
     * @return the number as English text
     */
    public static String numberToText(long number, long ceiling, String pre) {
        // Negative numbers skip the words and come back as digits.
        if(number < 0)
            return Long.toString(number);
        
        long determiner, rest;
        int numDigitsInNumber = NLGNumbers.getNumDigits(number);

        switch(numDigitsInNumber) {
            case 1:
            case 2:
                // The ceiling and prefix play no part for one- and two-digit numbers; 42 returns
                // numbersTable[42].
                return numbersTable[(int) number];

            case 3:
            case 4:
            case 7:
            case 10:
                determiner = number / NLGNumbers.getBase10X(number, 0);
                rest = NLGNumbers.popDigits(number, 0);
                break;

            case 5:
            case 8:
            case 11:
                determiner = number / NLGNumbers.getBase10X(number, 1);
                rest = NLGNumbers.popDigits(number, 1);
                break;

            case 6:
            case 9:
            case 12:
                determiner = number / NLGNumbers.getBase10X(number, 2);
                rest = NLGNumbers.popDigits(number, 2);
                break;

            // Numbers longer than twelve digits are returned as digits.
            default:
                return Long.toString(number);
        }

        StringBuilder builder = new StringBuilder();
        // A ceiling of 1000 with 1500 adds the prefix and, by the next test, drops the remainder
        // text.
        if(ceiling >= 0 && ceiling < number)
            builder.append(pre);
        builder.append(numberToText(determiner)).append(" ").append(NLGNumbers.getBase10Word(number));
        // The remainder is spoken only with no limit or below the ceiling; any other negative
        // ceiling drops it too.
        if((ceiling == -1 || ceiling > number) && rest > 0) {
            builder.append(" ").append(numberToText(rest));
        }
        return builder.toString();
    }

    public static String numberToText(long number, long ceiling) {
        return numberToText(number, ceiling, "~");
    }
    
    public static String numberToText(long number) {
        return numberToText(number, -1);
    }


    /**
     * For a, b and c with ", " and " and " this gives "a, b and c"; two items get only endSep, and
     * a null or empty array gives "".
     */
    public static String list(String[] list, String delim, String endSep) {
        StringBuilder builder = new StringBuilder();
        if(list != null && list.length > 0) {
            if(list.length == 1) return list[0];
            builder.append(list[0]);
            if(list.length > 2) {
                for(int i = 1; i < list.length - 1; i++) {
                    builder.append(delim).append(list[i]);
                }
            }
            builder.append(endSep).append(list[list.length - 1]);
        }
        return builder.toString();
    }

    public static String determiner(String det, String subj, long count) {
        // Counts above 1 return the bare subject; 0 and 1 both go through the determiner form.
        if(count > 1) return subj;
        return determiner(det, subj);
    }

    public static String determiner(String det, String subj) {
        // A clause holding only the noun phrase as subject lets the realiser render the determiner
        // and noun together.
        SPhraseSpec sentence = nlgFactory.createClause();
        NPPhraseSpec subject = nlgFactory.createNounPhrase(det, subj);
        sentence.setSubject(subject);
        return realiser.realise(sentence).getRealisation();
    }
}
