package eu.zalsatro.digit.ecas.util.xml;
