-- Funcion que usa DataBaseClientWrapper.executeFuncRetDate (MariaDB): la fecha y hora actual
-- movida inc_dec dias (admite fracciones) y formateada con el patron de DATE_FORMAT dado.
CREATE OR REPLACE FUNCTION F_GET_DATE_FORMAT(patron_fecha VARCHAR(100), inc_dec FLOAT)
RETURNS VARCHAR(100)
RETURN DATE_FORMAT(NOW() + INTERVAL ROUND(inc_dec * 86400) SECOND, patron_fecha);
