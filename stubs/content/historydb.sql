-- Sample content database of the history browser (demo, English).
-- The content server stand-in builds historydb11_en.db from this file, and the tests build their
-- database from it. Plain SQL: every statement ends with ';' at the end of a line, and no text
-- value holds ';' followed by a line break, so the file can be split into statements at ";\n".
--
-- Stored years: DataLoaderService shows the year of historyevents and historyphases rows through
-- (year-(rowid/5)+(rowid/2)), with integer division. Each row is inserted with an explicit rowid
-- and stores year + rowid/5 - rowid/2, so the app shows the year meant; the comment above each
-- row names it. summaryevents years are stored as they are.

-- ============================================================================================
-- Timeline tables
-- ============================================================================================

CREATE TABLE visualgroups (visualgroup TEXT, sortorder INTEGER);
CREATE TABLE historygroups (groupname TEXT, visualgroup TEXT, displayorder INTEGER, colorr INTEGER, colorg INTEGER, colorb INTEGER);
-- phase holds the wikiid of a historyphases row, 'anzeigen' (show on the timeline without a
-- phase) or '' (gallery and chronology only). precision 'ungenau' marks an approximate date.
-- month and day may be '' when unknown.
CREATE TABLE historyevents (wikiid TEXT, wikiurl TEXT, title TEXT, image TEXT, year INTEGER, month INTEGER, day INTEGER, display INTEGER, phase TEXT, category TEXT, grouptext TEXT, precision TEXT, lat REAL, long REAL, locationprecision TEXT);
-- precision: genau (exact), ungenau (both ends approximate), lungenau / rungenau (start / end
-- approximate).
CREATE TABLE historyphases (grouptext TEXT, year INTEGER, month INTEGER, day INTEGER, year_to INTEGER, month_to INTEGER, day_to INTEGER, title TEXT, image TEXT, precision TEXT, wikiid TEXT, category TEXT, wikiurl TEXT);
-- One row per line of a wiki year page. wikiid and wikiyear name that page; exact is 1 when the
-- day is known. category is the page's section title (SummaryEventsCategories).
CREATE TABLE summaryevents (year INTEGER, month INTEGER, day INTEGER, wikiid TEXT, wikiyear INTEGER, exact INTEGER, text TEXT, category TEXT);
-- Article texts: one row per section, in sortorder; level 0 is the introduction. Links are
-- [[Target]] or [[Target|shown text]]; a target that is an event's wikiid becomes a chronica:
-- link, any other a wikipedia: link.
-- wikipedia: links name only articles that the wiki stand-in holds (stubs/wiki/en).
CREATE TABLE wikitexts (wikiid TEXT, wikitext TEXT, level INTEGER, section TEXT, sortorder INTEGER);

INSERT INTO visualgroups (visualgroup, sortorder) VALUES ('Politics and war', 0);
INSERT INTO visualgroups (visualgroup, sortorder) VALUES ('Culture', 1);

-- colour 0,0,0 lets the app pick a random colour
INSERT INTO historygroups (groupname, visualgroup, displayorder, colorr, colorg, colorb) VALUES ('Europe', 'Politics and war', 0, 190, 90, 80);
INSERT INTO historygroups (groupname, visualgroup, displayorder, colorr, colorg, colorb) VALUES ('Science', 'Culture', 0, 90, 150, 200);
INSERT INTO historygroups (groupname, visualgroup, displayorder, colorr, colorg, colorb) VALUES ('Music', 'Culture', 1, 0, 0, 0);

-- Thirty Years' War, 1618-5-23 to 1648-10-24 (rowid 3)
INSERT INTO historyphases (rowid, grouptext, year, month, day, year_to, month_to, day_to, title, image, precision, wikiid, category, wikiurl) VALUES (3, 'Europe', 1617, 5, 23, 1647, 10, 24, 'Thirty Years'' War', 'thirty years war.jpa', 'genau', 'Thirty Years'' War', 'War', 'Thirty_Years''_War');
-- Age of Enlightenment, 1685 to 1815 (rowid 12)
INSERT INTO historyphases (rowid, grouptext, year, month, day, year_to, month_to, day_to, title, image, precision, wikiid, category, wikiurl) VALUES (12, 'Science', 1681, '', '', 1811, '', '', 'Age of Enlightenment', 'age of enlightenment.jpa', 'ungenau', 'Age of Enlightenment', 'Philosophy', 'Age_of_Enlightenment');
-- Baroque music, 1600 to 1750-7-28 (rowid 27)
INSERT INTO historyphases (rowid, grouptext, year, month, day, year_to, month_to, day_to, title, image, precision, wikiid, category, wikiurl) VALUES (27, 'Music', 1592, '', '', 1742, 7, 28, 'Baroque music', 'baroque music.jpa', 'lungenau', 'Baroque music', 'Music', 'Baroque_music');

-- Events from 1600 to 1800 (the demo range) and a few outside it
-- Fall of Constantinople, 1453-5-29 (rowid 2)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (2, 'Fall of Constantinople', 'Fall_of_Constantinople', 'Fall of Constantinople', 'fall of constantinople.jpa', 1452, 5, 29, 1, 'anzeigen', 'Siege', 'Europe', '', 41.01, 28.98, '');
-- Sidereus Nuncius, 1610-3-13 (rowid 7)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (7, 'Sidereus Nuncius', 'Sidereus_Nuncius', 'Sidereus Nuncius', 'sidereus nuncius.jpa', 1608, 3, 13, 1, '', 'Publication', 'Science', '', 45.44, 12.33, '');
-- L'Orfeo, 1607-2-24 (rowid 9)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (9, 'L''Orfeo', 'L''Orfeo', 'L''Orfeo', 'l''orfeo.jpa', 1604, 2, 24, 1, 'Baroque music', 'Opera', 'Music', '', 45.16, 10.79, '');
-- Defenestrations of Prague, 1618-5-23 (rowid 11)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (11, 'Defenestrations of Prague', 'Defenestrations_of_Prague', 'Defenestrations_of_Prague', 'defenestrations of prague.jpa', 1615, 5, 23, 1, 'Thirty Years'' War', 'Uprising', 'Europe', '', 50.09, 14.4, '');
-- Peace of Westphalia, 1648-10-24 (rowid 16)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (16, 'Peace of Westphalia', 'Peace_of_Westphalia', 'Peace of Westphalia', 'peace of westphalia.jpa', 1643, 10, 24, 1, 'Thirty Years'' War', 'Treaty', 'Europe', '', 51.96, 7.63, '');
-- Antonio Vivaldi, 1678-3-4 (rowid 18)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (18, 'Antonio Vivaldi', 'Antonio_Vivaldi', 'Antonio Vivaldi', '', 1672, 3, 4, 1, 'Baroque music', 'Composer', 'Music', '', 45.44, 12.33, '');
-- Principia Mathematica, 1687-7-5 (rowid 21)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (21, 'Philosophiae Naturalis Principia Mathematica', 'Philosophiae_Naturalis_Principia_Mathematica', 'Principia Mathematica', 'principia mathematica.jpa', 1681, 7, 5, 1, 'Age of Enlightenment', 'Publication', 'Science', '', 51.51, -0.13, '');
-- Water Music, 1717-7-17 (rowid 24)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (24, 'Water Music', 'Water_Music', 'Water Music', 'water music.jpa', 1709, 7, 17, 1, 'Baroque music', 'Music', 'Music', '', 51.51, -0.13, '');
-- Messiah, 1742-4-13 (rowid 30)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (30, 'Messiah (Handel)', 'Messiah_(Handel)', 'Messiah', 'messiah.jpa', 1733, 4, 13, 1, 'Baroque music', 'Oratorio', 'Music', '', 53.35, -6.26, '');
-- Encyclopédie, 1751 (rowid 33)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (33, 'Encyclopédie', 'Encyclopédie', 'Encyclopédie', 'encyclopedie.jpa', 1741, '', '', 1, 'Age of Enlightenment', 'Publication', 'Science', 'ungenau', 48.86, 2.35, '');
-- Watt steam engine, 1776 (rowid 37)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (37, 'Watt steam engine', 'Watt_steam_engine', 'Watt steam engine', 'watt steam engine.jpa', 1765, '', '', 1, 'anzeigen', 'Invention', 'Science', 'ungenau', 52.48, -1.89, '');
-- Declaration of Independence, 1776-7-4 (rowid 40)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (40, 'United States Declaration of Independence', 'United_States_Declaration_of_Independence', 'Declaration of Independence', 'declaration of independence.jpa', 1764, 7, 4, 1, 'anzeigen', 'Declaration', 'Europe', '', 39.95, -75.15, '');
-- Storming of the Bastille, 1789-7-14 (rowid 10)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (10, 'Storming of the Bastille', 'Storming_of_the_Bastille', 'Storming of the Bastille', 'storming of the bastille.jpa', 1786, 7, 14, 1, 'anzeigen', 'Revolution', 'Europe', '', 48.85, 2.37, '');
-- Congress of Vienna, 1815-6-9 (rowid 45)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (45, 'Congress of Vienna', 'Congress_of_Vienna', 'Congress of Vienna', 'congress of vienna.jpa', 1802, 6, 9, 1, 'anzeigen', 'Treaty', 'Europe', '', 48.21, 16.37, '');
-- Battle of Waterloo, 1815-6-18 (rowid 49)
INSERT INTO historyevents (rowid, wikiid, wikiurl, title, image, year, month, day, display, phase, category, grouptext, precision, lat, long, locationprecision) VALUES (49, 'Battle of Waterloo', 'Battle_of_Waterloo', 'Battle of Waterloo', 'battle of waterloo.jpa', 1800, 6, 18, 1, 'anzeigen', 'Battle', 'Europe', '', 50.68, 4.41, '');

-- Year summaries
INSERT INTO summaryevents (year, month, day, wikiid, wikiyear, exact, text, category) VALUES (1648, 10, 24, '1648', 1648, 1, 'The [[Peace of Westphalia]] ends the Thirty Years'' War.', 'Events');
INSERT INTO summaryevents (year, month, day, wikiid, wikiyear, exact, text, category) VALUES (1648, 1, 30, '1648', 1648, 1, 'The Peace of Münster ends the Eighty Years'' War between Spain and the Dutch Republic.', 'Events');
INSERT INTO summaryevents (year, month, day, wikiid, wikiyear, exact, text, category) VALUES (1750, 7, 28, '1750', 1750, 1, 'Johann Sebastian Bach, German composer (b. 1685)', 'Deaths');
INSERT INTO summaryevents (year, month, day, wikiid, wikiyear, exact, text, category) VALUES (1789, 4, 30, '1789', 1789, 1, 'George Washington takes office as the first President of the United States.', 'Events');
INSERT INTO summaryevents (year, month, day, wikiid, wikiyear, exact, text, category) VALUES (1789, 7, 14, '1789', 1789, 1, '[[Storming of the Bastille]]: the people of Paris take the royal fortress.', 'Events');
INSERT INTO summaryevents (year, month, day, wikiid, wikiyear, exact, text, category) VALUES (1789, 8, 26, '1789', 1789, 1, 'The National Constituent Assembly adopts the Declaration of the Rights of Man and of the Citizen.', 'Events');
INSERT INTO summaryevents (year, month, day, wikiid, wikiyear, exact, text, category) VALUES (1789, 9, 15, '1789', 1789, 1, 'James Fenimore Cooper, American novelist (d. 1851)', 'Births');
INSERT INTO summaryevents (year, month, day, wikiid, wikiyear, exact, text, category) VALUES (1815, 6, 18, '1815', 1815, 1, '[[Battle of Waterloo]]: Napoleon is defeated by the armies of Wellington and Blücher.', 'Events');
INSERT INTO summaryevents (year, month, day, wikiid, wikiyear, exact, text, category) VALUES (1815, 0, 0, '1815', 1815, 0, 'The eruption of Mount Tambora begins a year of failed harvests.', 'Events');

-- Article texts
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Storming of the Bastille', '<p>The <b>storming of the Bastille</b> took place in Paris on 14 July 1789, when a crowd seized the royal fortress and prison. It became a symbol of the [[French Revolution]].</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Storming of the Bastille', '<p>France was deeply in debt, and Louis XVI had called the Estates-General in May 1789. The dismissal of the finance minister Jacques Necker on 11 July set Paris in uproar.</p>', 1, 'Background', 1);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Storming of the Bastille', '<p>The fall of the Bastille encouraged risings across France. A year later the anniversary was celebrated as the Festival of the Federation, and 14 July is the French national day.</p>', 1, 'Aftermath', 2);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Thirty Years'' War', '<p>The <b>Thirty Years'' War</b> was fought mainly in the Holy Roman Empire from 1618 to 1648. It began with the [[Defenestrations of Prague]] and ended with the [[Peace of Westphalia]].</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Thirty Years'' War', '<p>What began as a conflict between Protestant and Catholic states drew in Denmark, Sweden and France. Armies lived off the land, and famine and disease followed them.</p>', 1, 'Course of the war', 1);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Thirty Years'' War', '<p>Large parts of Germany lost a third or more of their people. The settlement of 1648 confirmed the sovereignty of the states of the Empire.</p>', 1, 'Consequences', 2);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Peace of Westphalia', '<p>The <b>Peace of Westphalia</b> is the name for the treaties signed at Osnabrück and Münster in 1648. They ended the Thirty Years'' War and recognised the independence of the Dutch Republic.</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Baroque music', '<p><b>Baroque music</b> is the style of European music from about 1600 to 1750. Early opera such as [[L''Orfeo]] and the concertos of [[Antonio Vivaldi]] belong to it.</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Baroque music', '<p>The period closed with the works of Johann Sebastian Bach and George Frideric Handel, whose [[Messiah (Handel)]] was first performed in Dublin in 1742.</p>', 1, 'Late Baroque', 1);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Philosophiae Naturalis Principia Mathematica', '<p><b>Philosophiæ Naturalis Principia Mathematica</b>, the <i>Principia</i>, is the book in which [[Isaac Newton]] set out the laws of motion and of universal gravitation. The Royal Society had it printed in London in July 1687, 77 years after [[Sidereus Nuncius]].</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Philosophiae Naturalis Principia Mathematica', '<p>Book I treats the motion of bodies in free space and Book II their motion in resisting media. Book III, <i>The System of the World</i>, explains the orbits of the planets and of the moons of Jupiter.</p>', 1, 'Contents', 1);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Philosophiae Naturalis Principia Mathematica', '<p>A second edition followed in 1713 and a third in 1726. The book made its author famous across Europe.</p>', 1, 'Editions', 2);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Sidereus Nuncius', '<p><b>Sidereus Nuncius</b> (<i>Starry Messenger</i>) is a short treatise by Galileo Galilei, published in Venice in March 1610. It reported the mountains of the Moon and four moons of Jupiter, seen through his telescope.</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('L''Orfeo', '<p><b>L''Orfeo</b> is an opera by Claudio Monteverdi, first performed in Mantua in February 1607. It is one of the earliest operas that are still performed.</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Defenestrations of Prague', '<p>On 23 May 1618 Protestant nobles threw two imperial governors and their secretary out of a window of Prague Castle; all three survived. This second <b>Defenestration of Prague</b> began the war that ended with the [[Peace of Westphalia]].</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Antonio Vivaldi', '<p><b>Antonio Vivaldi</b> (1678–1741) was a Venetian composer and violinist. His best-known work is the set of violin concertos <i>The Four Seasons</i>.</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Water Music', '<p>The <b>Water Music</b> is a set of orchestral suites by George Frideric Handel. It was first played on 17 July 1717 for King George I, on a barge on the River Thames.</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Messiah (Handel)', '<p><b>Messiah</b> is an English oratorio by George Frideric Handel. Its words were taken from the Bible by Charles Jennens. Handel wrote the music in London in the summer of 1741. It was first performed in Dublin on 13 April 1742. The London performance followed in 1743. Its Hallelujah chorus is among the best-known pieces of Baroque music.</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Encyclopédie', '<p>The <b>Encyclopédie</b>, edited by Denis Diderot and Jean le Rond d''Alembert, appeared in Paris from 1751. Its volumes gathered the knowledge and the critical ideas of the Enlightenment.</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('Watt steam engine', '<p>The <b>Watt steam engine</b> added a separate condenser to the engine of Thomas Newcomen and burnt far less coal. The first engines were set to work in 1776.</p>', 0, '', 0);
INSERT INTO wikitexts (wikiid, wikitext, level, section, sortorder) VALUES ('United States Declaration of Independence', '<p>The <b>Declaration of Independence</b> was adopted by the Second Continental Congress in Philadelphia on 4 July 1776. The debts of the [[Seven Years'' War]] had led Britain to tax the thirteen colonies, which now declared themselves free of British rule.</p>', 0, '', 0);
