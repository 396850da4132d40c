-- widget_data.db, the toll table of the road harbour crossings widget (Main.widgetDataFileName), which a
-- first start builds from this text: the tolls of private cars (PC) and motorcycles (MC, 40% of a car's)
-- by crossing, day type A Monday to Saturday (off-peak, peak, normal, peak, off-peak) and B Sundays and
-- general holidays. The readers take the row with STIME < now < ETIME (HH:mm:ss), so a row's STIME is
-- the second before its period starts ('' for the first of the day). The gradual steps between periods
-- are left out, and public_holiday is left for a year's list of general holidays. The start splits this
-- text at semicolons, so they come only between statements.
CREATE TABLE CROSS_HARBOUR_TOLL_FEE (ID TEXT, DAY_TYPE TEXT, STIME TEXT, ETIME TEXT, VT TEXT, FEE TEXT);
CREATE TABLE public_holiday (ph_date TEXT);
INSERT INTO CROSS_HARBOUR_TOLL_FEE VALUES
('WHC', 'A', '', '07:30:00', 'PC', '20.00'),
('WHC', 'A', '07:29:59', '10:15:00', 'PC', '60.00'),
('WHC', 'A', '10:14:59', '16:30:00', 'PC', '30.00'),
('WHC', 'A', '16:29:59', '19:00:00', 'PC', '60.00'),
('WHC', 'A', '18:59:59', '24:00:00', 'PC', '20.00'),
('WHC', 'B', '', '10:15:00', 'PC', '20.00'),
('WHC', 'B', '10:14:59', '19:15:00', 'PC', '25.00'),
('WHC', 'B', '19:14:59', '24:00:00', 'PC', '20.00'),
('CHT', 'A', '', '07:30:00', 'PC', '20.00'),
('CHT', 'A', '07:29:59', '10:15:00', 'PC', '40.00'),
('CHT', 'A', '10:14:59', '16:30:00', 'PC', '30.00'),
('CHT', 'A', '16:29:59', '19:00:00', 'PC', '40.00'),
('CHT', 'A', '18:59:59', '24:00:00', 'PC', '20.00'),
('CHT', 'B', '', '10:15:00', 'PC', '20.00'),
('CHT', 'B', '10:14:59', '19:15:00', 'PC', '25.00'),
('CHT', 'B', '19:14:59', '24:00:00', 'PC', '20.00'),
('EHC', 'A', '', '07:30:00', 'PC', '20.00'),
('EHC', 'A', '07:29:59', '10:15:00', 'PC', '40.00'),
('EHC', 'A', '10:14:59', '16:30:00', 'PC', '30.00'),
('EHC', 'A', '16:29:59', '19:00:00', 'PC', '40.00'),
('EHC', 'A', '18:59:59', '24:00:00', 'PC', '20.00'),
('EHC', 'B', '', '10:15:00', 'PC', '20.00'),
('EHC', 'B', '10:14:59', '19:15:00', 'PC', '25.00'),
('EHC', 'B', '19:14:59', '24:00:00', 'PC', '20.00'),
('WHC', 'A', '', '07:30:00', 'MC', '8.00'),
('WHC', 'A', '07:29:59', '10:15:00', 'MC', '24.00'),
('WHC', 'A', '10:14:59', '16:30:00', 'MC', '12.00'),
('WHC', 'A', '16:29:59', '19:00:00', 'MC', '24.00'),
('WHC', 'A', '18:59:59', '24:00:00', 'MC', '8.00'),
('WHC', 'B', '', '10:15:00', 'MC', '8.00'),
('WHC', 'B', '10:14:59', '19:15:00', 'MC', '10.00'),
('WHC', 'B', '19:14:59', '24:00:00', 'MC', '8.00'),
('CHT', 'A', '', '07:30:00', 'MC', '8.00'),
('CHT', 'A', '07:29:59', '10:15:00', 'MC', '16.00'),
('CHT', 'A', '10:14:59', '16:30:00', 'MC', '12.00'),
('CHT', 'A', '16:29:59', '19:00:00', 'MC', '16.00'),
('CHT', 'A', '18:59:59', '24:00:00', 'MC', '8.00'),
('CHT', 'B', '', '10:15:00', 'MC', '8.00'),
('CHT', 'B', '10:14:59', '19:15:00', 'MC', '10.00'),
('CHT', 'B', '19:14:59', '24:00:00', 'MC', '8.00'),
('EHC', 'A', '', '07:30:00', 'MC', '8.00'),
('EHC', 'A', '07:29:59', '10:15:00', 'MC', '16.00'),
('EHC', 'A', '10:14:59', '16:30:00', 'MC', '12.00'),
('EHC', 'A', '16:29:59', '19:00:00', 'MC', '16.00'),
('EHC', 'A', '18:59:59', '24:00:00', 'MC', '8.00'),
('EHC', 'B', '', '10:15:00', 'MC', '8.00'),
('EHC', 'B', '10:14:59', '19:15:00', 'MC', '10.00'),
('EHC', 'B', '19:14:59', '24:00:00', 'MC', '8.00');
