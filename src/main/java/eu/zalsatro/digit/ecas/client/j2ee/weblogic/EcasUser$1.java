package eu.zalsatro.digit.ecas.client.j2ee.weblogic;
